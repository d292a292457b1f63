package techne.data;

/**
 * Enumerado com os tipos de operações suportadas
 * pelos serviços de dao
 */
public enum OperacaoDAO {
	/**
	 * Passed to every hook so one override can branch on the operation.
	 */
	INSERCAO,
	ALTERACAO,
	REMOCAO
}
