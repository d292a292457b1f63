-- Esquema da biblioteca; os comandos são separados por ;;

-- Registro dos EPs: carregaCacheEP guarda cada linha pela chave a_A<pre_pos><operacao>_<tabela>
CREATE TABLE ly_ep_tabela (id INTEGER PRIMARY KEY, tabela VARCHAR(100), operacao VARCHAR(1), pre_pos VARCHAR(2));;

-- Mensagens de erro que as procedures das entidades registram na transação corrente
CREATE TABLE ly_erro_operacao (mensagem VARCHAR(4000));;

-- Chamada pelos serviços de stored procedure após cada operação: retorna e limpa a mensagem de erro
CREATE PROCEDURE GETERROS(INOUT erro VARCHAR(4000))
MODIFIES SQL DATA
BEGIN ATOMIC
	SET erro = (SELECT MAX(mensagem) FROM ly_erro_operacao);
	DELETE FROM ly_erro_operacao;
END;;
