package techne.data;

import java.util.List;

/**
 * Interface com as operações definidas
 * para uma classe de servico de dao
 */
public interface IServicoDAO<T extends Entidade>{

	/**
	 * Implementations run their own hooks and validations before and after persisting.
	 */
	T incluir(T novo);

	T alterar(T velho, T novo);

	void remover(T velho);
	
	String getTabela();
	
	List<DataMap> getDefinicaoColunas();

}
