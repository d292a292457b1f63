CREATE TABLE aluno (id INTEGER PRIMARY KEY, nome VARCHAR(100));;
-- EP pré de inserção da tabela aluno: chave A_APRI_ALUNO
INSERT INTO ly_ep_tabela VALUES (1, 'aluno', 'I', 'PR');;

CREATE TABLE curso (id INTEGER PRIMARY KEY, nome VARCHAR(100), inicio DATE, budget NUMERIC(10,2));;

-- Procedures do serviço de curso; Curso_INSERT registra um erro para GETERROS quando o nome é vazio
CREATE PROCEDURE Curso_INSERT(IN id INTEGER, IN nome VARCHAR(100), IN inicio DATE, IN budget NUMERIC(10,2))
MODIFIES SQL DATA
BEGIN ATOMIC
	IF TRIM(COALESCE(nome, '')) = '' THEN
		INSERT INTO ly_erro_operacao VALUES ('Nome do curso não informado');
	ELSE
		INSERT INTO curso VALUES (id, nome, inicio, budget);
	END IF;
END;;

-- Os parâmetros são copiados para variáveis, pois no UPDATE o nome de uma coluna esconde o parâmetro
CREATE PROCEDURE Curso_UPDATE(IN pkId INTEGER, IN id INTEGER, IN nome VARCHAR(100), IN inicio DATE, IN budget NUMERIC(10,2))
MODIFIES SQL DATA
BEGIN ATOMIC
	DECLARE vId INTEGER;
	DECLARE vNome VARCHAR(100);
	DECLARE vInicio DATE;
	DECLARE vBudget NUMERIC(10,2);
	SET vId = id;
	SET vNome = nome;
	SET vInicio = inicio;
	SET vBudget = budget;
	UPDATE curso SET id = vId, nome = vNome, inicio = vInicio, budget = vBudget WHERE id = pkId;
END;;

CREATE PROCEDURE Curso_DELETE(IN pkId INTEGER)
MODIFIES SQL DATA
DELETE FROM curso WHERE id = pkId;;
