CREATE TABLE aluno (id INTEGER PRIMARY KEY, nome VARCHAR(100));;
-- EP pré de inserção da tabela aluno: chave A_APRI_ALUNO
INSERT INTO ly_ep_tabela VALUES (1, 'aluno', 'I', 'PR');;
