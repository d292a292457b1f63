-- Esquema da biblioteca; os comandos são separados por ;;

-- Registro dos EPs: carregaCacheEP guarda cada linha pela chave a_A<pre_pos><operacao>_<tabela>
CREATE TABLE ly_ep_tabela (id INTEGER PRIMARY KEY, tabela VARCHAR(100), operacao VARCHAR(1), pre_pos VARCHAR(2));;
