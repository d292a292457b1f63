package techne.data;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import techne.TechneApplicationException;
import techne.TechneException;

/**
 * Documentação para os Objetos de Serviço.
 *
 * Esta é a classe base de todos os seviços que fornecem as operacoes basicas
 * de dados de uma dada tabela ou objeto.
 *
 */
public abstract class ServicoDAOSP<T extends Entidade> implements IServicoDAO<T> {

	/**
	 * Variant that writes through stored procedures named after the entity class and reads the row
	 * back afterwards.
	 */
	private Repositorio repositorio;

	public Repositorio getRepositorio() {
		return repositorio;
	}

	@Autowired
	public void setRepositorio(Repositorio repositorio) {
		this.repositorio = repositorio;
	}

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
			preOperacao(null, novo, OperacaoDAO.INSERCAO);
			validarOperacao(null, novo, OperacaoDAO.INSERCAO);
			validarCampos(null, novo, OperacaoDAO.INSERCAO);
			validarPrimaryKey(null, novo, OperacaoDAO.INSERCAO);
			validarUniqueKey(null, novo, OperacaoDAO.INSERCAO);
			validarForeignKey(null, novo, OperacaoDAO.INSERCAO);
			validarReferencias(null, novo, OperacaoDAO.INSERCAO);
			// Every validation runs before the procedure call; nothing is written through the
			// repository directly.
			executaStoredProcedure(null, novo, OperacaoDAO.INSERCAO);
			// Reread by the PK of novo, so the key must already be set before the call.
			ret = buscarEntidade(novo);
			posOperacao(null, ret, OperacaoDAO.INSERCAO);
		} catch(Exception e) {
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
		T entVelho = buscarEntidade(velho);
		T entNovo = buscarEntidade(velho);
		entNovo.copyFrom(novo);
		try {
			preOperacao(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarOperacao(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarCampos(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarPrimaryKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarUniqueKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarForeignKey(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			validarReferencias(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			executaStoredProcedure(entVelho, entNovo, OperacaoDAO.ALTERACAO);
			// Reloaded after the procedure so posOperacao sees the state the procedure stored.
			ret = buscarEntidade(entNovo);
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
		T entidade = buscarEntidade(velho);
		try {
			preOperacao(entidade, null, OperacaoDAO.REMOCAO);
			validarOperacao(entidade, null, OperacaoDAO.REMOCAO);
			validarCampos(entidade, null, OperacaoDAO.REMOCAO);
			validarPrimaryKey(entidade, null, OperacaoDAO.REMOCAO);
			validarReferencias(entidade, null, OperacaoDAO.REMOCAO);
			// Removal has no reread; posOperacao gets only the previous state.
			executaStoredProcedure(entidade, null, OperacaoDAO.REMOCAO);
			posOperacao(entidade, null, OperacaoDAO.REMOCAO);
 		} catch(Exception e) {
			if (e instanceof TechneException) {
				throw (TechneException) e;
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * Método para que um serviço de dados saiba se existe um EP atrelado
	 * a uma tabela que não seja ela mesma.
	 * @param nomeEP Nome do EP que está relacionado a tabela
	 * @return sempre false nesta implementação.
	 */
	protected boolean existeEP(String nomeEP) {
		return false;
	}

	private T buscarEntidade(T velho) {
		if (velho == null) return null;
		T ent = (T) repositorio.buscarPorId(velho.getPK(), velho.getClass());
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

	private void executaStoredProcedure(T entidadeVelha, T entidadeNova, OperacaoDAO tipoOperacao) {

		// For removal only the old entity exists, so it also supplies the class and the
		// parameters.
		if(entidadeNova == null) {
			entidadeNova = entidadeVelha;
		}

		try {
			// O nome da procedure sera o nome da entidade acrescido de _INSERT, _UPDATE ou _DELETE
			String nomeEntidade = null;

			/*
			 * Cada interrogação contida no esqueleto de uma stored é passada como parâmetro de execução.
			 * Esta variável irá guardar a quantidade de parâmetros que a stored procedure ira receber.
			 */
			StringBuilder qtdParametros = new StringBuilder();

			// Pega todos os métodos da entidade e acaba por separar os valores de chave primária
			// das colunas comuns.
			Method[] ms = entidadeNova.getClass().getDeclaredMethods();
			List<Method> ids = new ArrayList<Method>();
			List<Method> campos = new ArrayList<Method>();
			// A method annotated with both @Id and @Column goes into both lists, so on update it
			// becomes two parameters.
			for (Method m : ms) {
				if (m.isAnnotationPresent(Id.class)) {
					ids.add(m);
				}

				if (m.isAnnotationPresent(Column.class)) {
					campos.add(m);
				}
			}

			switch (tipoOperacao) {
				case INSERCAO:
					nomeEntidade = entidadeNova.getClass().getSimpleName() + "_INSERT";

					// Acrescenta apenas metodos que possuam a anotação @Column
					for(int i = 0; i < campos.size(); i++) {
						qtdParametros.append("?,");
					}
					break;

				case ALTERACAO:
					nomeEntidade = entidadeNova.getClass().getSimpleName() + "_UPDATE";

					// Para a alteração de valores, junta os parâmetros de id e de edição
					for(int i = 0; i < ids.size() + campos.size(); i++) {
						qtdParametros.append("?,");
					}
					break;

				case REMOCAO:
					nomeEntidade = entidadeNova.getClass().getSimpleName() + "_DELETE";

					// Para a remoção acrescentaremos apenas as primary keys relacionadas.
					for(int i = 0; i < ids.size(); i++) {
						qtdParametros.append("?,");
					}
					break;

				default:
					throw new TechneApplicationException("Tipo de operação não informado/suportado.");
			}

			// No final usamos o substring para remover o último ','.
			try (CallableStatement stmtProc = repositorio.createStoredProcedure(String.format("{call %s(%s)}",
																						 nomeEntidade,
																						 qtdParametros.toString()
																						 .substring(0,
																								qtdParametros.toString()
																								.lastIndexOf(","))))) {
				adicionaParametrosStoredProcedure(stmtProc, entidadeNova, entidadeVelha, ids, campos, tipoOperacao);
				stmtProc.execute();
			}

			// Chama a stored procedure getErros para obter os possíveis erros da operação
			String erroGetErrors = null;
			// A single VARCHAR parameter used for both input and output; any non-blank value after
			// the call aborts the operation.
			try (CallableStatement stmtGetErrors = repositorio.createStoredProcedure("{call GETERROS(?)}")) {
				stmtGetErrors.setString(1, erroGetErrors);
				stmtGetErrors.registerOutParameter(1, Types.VARCHAR);
				stmtGetErrors.execute();
				erroGetErrors = stmtGetErrors.getString(1);
			}

			if (erroGetErrors != null && !erroGetErrors.trim().isEmpty()) {
				throw new TechneApplicationException(erroGetErrors);
			}
		} catch (SQLException e) {
			// Both branches behave the same: every SQL error becomes TechneApplicationException
			// with the driver message.
			if (e.getErrorCode() > 50000) {
				throw new TechneApplicationException(e.getMessage());
			} else {
				throw new TechneApplicationException(e.getMessage());
			}
		}
	}

	private void adicionaParametrosStoredProcedure(CallableStatement stmt, T entidadeNova, T entidadeVelha,
												   List<Method> listaIds, List<Method> listaCampos,
												   OperacaoDAO tipoOperacao) {
		// Ids are bound for update and removal only, columns for insert and update only, in the
		// same order as the placeholders.
		if (tipoOperacao == OperacaoDAO.ALTERACAO || tipoOperacao == OperacaoDAO.REMOCAO) {
			for(Method metodo : listaIds) {
				converteParametroEntidadeParaParametroStoredProcedure(stmt, true, entidadeNova, entidadeVelha, metodo);
			}
		}

		if (tipoOperacao == OperacaoDAO.INSERCAO || tipoOperacao == OperacaoDAO.ALTERACAO) {
			for(Method metodo : listaCampos) {
				converteParametroEntidadeParaParametroStoredProcedure(stmt, false, entidadeNova, entidadeVelha, metodo);
			}
		}
	}

	private void converteParametroEntidadeParaParametroStoredProcedure(CallableStatement stmt, Boolean ehParametroID,
																	   T entidadeNova, T entidadeVelha, Method metodo) {
		try {
			// Parâmetros de id vêm da entidade velha; os demais, da nova entidade.
			T entidadeTemp = (ehParametroID) ? entidadeVelha : entidadeNova;

			// Descobre o tipo de retorno do método.
			Class<?> tipoRetorno = metodo.getReturnType();

			// Descobre o nome do campo associado com o método.
			String nomeCampoGet = metodo.getName().substring(metodo.getName()
															 .indexOf("get") + 3, metodo.getName().length())
																			 .toLowerCase();

			// Se não estiver criando parâmetros para as primary keys, o nome do campo
			// é o campo get(tabela).
			// Se for para as primary keys, o nome do campo é pk(Tabela).
			String nomeCampoSet = (!ehParametroID) ? nomeCampoGet : "pk" +
										nomeCampoGet.substring(0, 1).toUpperCase() +
										nomeCampoGet.substring(1, nomeCampoGet.length());

			// Each numeric wrapper is bound as BigDecimal; any other return type is rejected.
			if (tipoRetorno == String.class || tipoRetorno == Character.class) {
				stmt.setString(nomeCampoSet, (!verificaSeParametroNaoEhNulo(entidadeTemp, nomeCampoGet))
											  ? null : entidadeTemp.getString(nomeCampoGet));
			} else if (tipoRetorno == BigDecimal.class || tipoRetorno == Short.class || tipoRetorno == Byte.class
					|| tipoRetorno == Long.class || tipoRetorno == Integer.class || tipoRetorno == Double.class
					|| tipoRetorno == Float.class) {
				stmt.setBigDecimal(nomeCampoSet, (!verificaSeParametroNaoEhNulo(entidadeTemp, nomeCampoGet))
												 ? null : entidadeTemp.getBigDecimal(nomeCampoGet));
			} else if (tipoRetorno == Date.class) {
				stmt.setDate(nomeCampoSet, (!verificaSeParametroNaoEhNulo(entidadeTemp, nomeCampoGet))
											? null : new java.sql.Date(entidadeTemp.getDate(nomeCampoGet).getTime()));
			} else {
				throw new TechneApplicationException(String.format("Tipo de parâmetro '%s' não suportado.",
																   tipoRetorno.getName()));
			}
		} catch (SQLException e) {
			if (e.getErrorCode() > 50000) {
				throw new TechneApplicationException(e.getMessage());
			} else {
				throw new TechneApplicationException(e.getMessage());
			}
		}
	}

	private Boolean verificaSeParametroNaoEhNulo(T entidade, String nomeCampo) {
		// Absent keys and null values both bind SQL NULL.
		if (entidade.containsKey(nomeCampo) && entidade.get(nomeCampo) != null) {
			return true;
		}

		return false;
	}

}
