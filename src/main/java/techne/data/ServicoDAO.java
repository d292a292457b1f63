package techne.data;

import java.io.Serializable;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import techne.TechneException;
import techne.data.util.Validacoes;

/**
 * Documentação para os Objetos de Serviço.
 *
 * Esta é a classe base de todos os seviços que fornecem as operacoes basicas
 * de dados de uma dada tabela ou objeto.
 *
 */
public abstract class ServicoDAO<T extends Entidade> implements IServicoDAO<T> {

	/**
	 * Base class for table services: the operations run hooks and validations in a fixed
	 * order inside a nested transaction.
	 */
	private Repositorio repositorio;

	private ServicoConfiguracaoEP servicoConfiguracaoEP;

	public Repositorio getRepositorio() {
		return repositorio;
	}

	@Autowired
	public void setRepositorio(Repositorio repositorio) {
		this.repositorio = repositorio;
	}

	/**
	 * Optional; without it existeEP always answers false.
	 */
	@Autowired(required=false)
	public void setServicoConfiguracaoEP(ServicoConfiguracaoEP servicoConfiguracaoEP) {
		this.servicoConfiguracaoEP = servicoConfiguracaoEP;
	}

	/**
	 * Obtem informacoes basicas sobre a tabela associada ao servico
	 */
	public abstract String getTabela();

	/**
	 * Obtem informacoes sobre as colunas da tabela associada ao servico
	 */
	public abstract List<DataMap> getDefinicaoColunas();

	/**
	 * Efetua busca de uma entidade pelo seu identificador
	 *
	 * @param id
	 */
	public T buscarPorId(Serializable id, Class<T> type) {
		return repositorio.buscarPorId(id, type);
	}

	/**
	 * Executa a operacao de inclusao de um novo elemento.
	 *
	 * @throws TechneException
	 */
	@Transactional(propagation = Propagation.NESTED)
	public T incluir(T novo) {
		T ret = null;
		try {
			// preOperacao runs first so later validations and EPs see the values it changes.
			preOperacao(null, novo, OperacaoDAO.INSERCAO);
			validarOperacao(null, novo, OperacaoDAO.INSERCAO);
			// A non-empty message from the pre EP aborts before any validation or write.
			String erroPre = executePrI(novo);
			if(!Validacoes.ehNullOuVazio(erroPre)) {
				throw new TechneException(erroPre);
			}
			validarCampos(null, novo, OperacaoDAO.INSERCAO);
			validarPrimaryKey(null, novo, OperacaoDAO.INSERCAO);
			validarUniqueKey(null, novo, OperacaoDAO.INSERCAO);
			validarForeignKey(null, novo, OperacaoDAO.INSERCAO);
			validarReferencias(null, novo, OperacaoDAO.INSERCAO);
			// Post EP and posOperacao run only after the row is written, and receive the returned
			// entity.
			ret = repositorio.inserir(novo);
			String erroPos = executePoI(ret);
			if(!Validacoes.ehNullOuVazio(erroPos)) {
				throw new TechneException(erroPos);
			}
			posOperacao(null, ret, OperacaoDAO.INSERCAO);
		} catch(Exception e) {
			// TechneException propagates unchanged; any other exception is wrapped as the cause.
			if (e instanceof TechneException) {
				throw (TechneException) e;
			}
			throw new RuntimeException(e);
		}

		return ret;
	}

	/**
	 * Executa a operacao de alteracao de um elemento existente.
	 *
	 * @throws TechneException
	 */
	@Transactional(propagation = Propagation.NESTED)
	public T alterar(T velho, T novo) {
		T ret = null;
		// Both copies are fresh detached reads by the primary key of velho; the argument itself is
		// used only as a key.
		T entVelho = buscarEntidade(velho);
		T entNovo = buscarEntidade(velho);
		// The fields of novo are applied over the stored state, so anything not copied keeps its
		// database value.
		entNovo.copyFrom(novo);
		try {
			preOperacao(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarOperacao(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			String erroPre = executePrU(entNovo, entVelho);
			if(!Validacoes.ehNullOuVazio(erroPre)) {
				throw new TechneException(erroPre);
			}
			validarCampos(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarPrimaryKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarUniqueKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarForeignKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarReferencias(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			ret = repositorio.alterar(entNovo);
			String erroPos = executePoU(entNovo, entVelho);
			if(!Validacoes.ehNullOuVazio(erroPos)) {
				throw new TechneException(erroPos);
			}
			posOperacao(entVelho, ret, OperacaoDAO.ALTERACAO);
		} catch(Exception e) {
			if (e instanceof TechneException) {
				throw (TechneException) e;
			}
			throw new RuntimeException(e);
		}

		return ret;
	}

	/**
	 * Efetua operacao de exclusao do elemento especificado
	 *
	 * @throws TechneException caso ocorra violacao de regra de negocio
	 */
	@Transactional(propagation = Propagation.NESTED)
	public void remover(T velho) {
		// Removal works on the stored row, not the caller's instance.
		T entidade = buscarEntidade(velho);
		try {
			preOperacao(entidade, null, OperacaoDAO.REMOCAO);
			validarOperacao(entidade, null, OperacaoDAO.REMOCAO);
			String erroPre = executePrD(entidade);
			if(!Validacoes.ehNullOuVazio(erroPre)) {
				throw new TechneException(erroPre);
			}
			validarCampos(entidade, null, OperacaoDAO.REMOCAO);
			validarPrimaryKey(entidade, null, OperacaoDAO.REMOCAO);
			// Unique and foreign key checks do not run for removal.
			validarReferencias(entidade, null, OperacaoDAO.REMOCAO);
			repositorio.remover(entidade);
			String erroPos = executePoD(entidade);
			if(!Validacoes.ehNullOuVazio(erroPos)) {
				throw new TechneException(erroPos);
			}
			posOperacao(entidade, null, OperacaoDAO.REMOCAO);
		} catch(Exception e) {
			if (e instanceof TechneException) {
				throw (TechneException) e;
			}
			throw new RuntimeException(e);
		}
	}

	private T buscarEntidade(T velho) {
		// A null argument yields null; alterar would then fail on copyFrom.
		if (velho == null) return null;
		T ent = (T) repositorio.buscarPorId(velho.getPK(), velho.getClass());
		// Detached so hook changes are not flushed before the explicit write.
		repositorio.detatch(ent);
		return ent;
	}

	/**
	 * Efetua validacao dos valores dos campos da entidade
	 *
	 * @param entidadeVelha versao atual da entidade na base de dados
	 * @param entidadeNova versao proposta para o estado da entidade apos a operacao
	 * @param operacao operacao solicitada
	 */
	protected void validarCampos(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Efetua a validacao de regras de negocio para a operacao em questao
	 *
	 * @param entidadeVelha
	 * @param entidadeNova
	 * @param operacao
	 */
	protected abstract void validarOperacao(T entidadeVelha, T entidadeNova, OperacaoDAO operacao);

	/**
	 * Efetua validacao do preenchimento das unique keys da entidade
	 *
	 * @param entidadeVelha versao atual da entidade na base de dados
	 * @param entidadeNova versao proposta para o estado da entidade apos a operacao
	 * @param operacao operacao solicitada
	 */
	protected void validarUniqueKey(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Efetua validacao do preenchimento das foreign keys da entidade
	 *
	 * @param entidadeVelha versao atual da entidade na base de dados
	 * @param entidadeNova versao proposta para o estado da entidade apos a operacao
	 * @param operacao operacao solicitada
	 */
	protected void validarForeignKey(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Efetua validacao do preenchimento da primary key da entidade
	 *
	 * @param entidadeVelha versao atual da entidade na base de dados
	 * @param entidadeNova versao proposta para o estado da entidade apos a operacao
	 * @param operacao operacao solicitada
	 */
	protected void validarPrimaryKey(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Efetua validacao de exclusao de entidades de outras tabelas que referenciem a entidade atual
	 *
	 * @param entidadeVelha
	 * @param entidadeNova
	 * @param operacao
	 */
	protected void validarReferencias(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Interface para interceptar a operacao antes da mesma se concretizar.
	 *
	 * Alterando a entidade nova, eh possivel modificar os valores a serem salvos na tabela
	 */
	protected void preOperacao(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Interface para interceptar a operacao apos a mesma se concretizar.
	 *
	 */
	protected void posOperacao(T entidadeVelha, T entidadeNova, OperacaoDAO operacao) {

	}

	/**
	 * Interface para interceptacao de EPs pré de inserção.
	 * @param entidade entidade a ser inserida.
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePrI(T entidade) {
		return "";
	}

	/**
	 * Interface para interceptacao de EPs pré de alteração.
	 * @param entidadeNova entidade a ser alterada.
	 * @param entidadeVelha entidade atual no banco de dados.
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePrU(T entidadeNova, T entidadeVelha) {
		return "";
	}

	/**
	 * Interface para interceptacao de EPs pré de remoção
	 * @param entidade entidade que deverá ser removida
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePrD(T entidade) {
		return "";
	}

	/**
	 * Interface para interceptacao de EPs pós de inserção.
	 * @param entidade entidade que foi inserida.
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePoI(T entidade) {
		return "";
	}

	/**
	 * Interface para interceptacao de EPs pós de alteração
	 * @param entidadeNova entidade alterada.
	 * @param entidadeVelha antiga entidade, que foi alterada.
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePoU(T entidadeNova, T entidadeVelha) {
		return "";
	}

	/**
	 * Interface par interceptacao de EPs pós de remoção.
	 * @param entidade entidade removida.
	 * @return mensagem de erro para o usuário final, caso exista.
	 */
	protected String executePoD(T entidade) {
		return "";
	}

	/**
	 * Método para que um serviço de dados saiba se existe um EP atrelado
	 * a uma tabela que não seja ela mesma.
	 * @param nomeEP Nome do EP que está relacionado a tabela
	 * @return true, caso o EP exista, false caso não exista.
	 */
	protected boolean existeEP(String nomeEP) {
		// Without a configuration service no EP is reported.
		if(servicoConfiguracaoEP != null) {
			return servicoConfiguracaoEP.existeEP(nomeEP);
		}
		return false;
	}
}
