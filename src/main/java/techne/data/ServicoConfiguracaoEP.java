/*
 * Contract for checking configured EPs and for finding DAO beans by table name.
 */
package techne.data;

import java.util.List;

public interface ServicoConfiguracaoEP {
	
	/**
	 * The shown implementation upper-cases the name and reloads its cache once it is a day old.
	 */
	boolean existeEP(String nomeEP);

	List<String> listarTabelasComDao();

	/**
	 * The shown implementation matches the table name ignoring case and returns null when no bean
	 * matches.
	 */
	IServicoDAO<Entidade> obtemBean(String nomeTabela);

	void carregaCacheEP();
	
}
