package techne.data;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.springframework.stereotype.Repository;

/**
 * Acesso ao banco de dados usado pelos serviços de dados, sobre o EntityManager
 * da transação corrente.
 */
@Repository
public class Repositorio {

	/**
	 * The injected EntityManager is bound to the current transaction, so each call joins the
	 * caller's transaction.
	 */
	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Efetua busca de uma entidade pelo seu identificador
	 */
	public <E> E buscarPorId(Serializable id, Class<E> classe) {
		return entityManager.find(classe, id);
	}

	public <E> E inserir(E entidade) {
		entityManager.persist(entidade);
		// Flushing here raises constraint errors inside this call rather than at commit.
		entityManager.flush();
		return entidade;
	}

	/**
	 * Grava o estado da entidade e retorna a entidade gerenciada
	 */
	public <E> E alterar(E entidade) {
		// merge returns the managed copy and the argument stays detached, so callers must use the
		// returned value.
		E ret = entityManager.merge(entidade);
		entityManager.flush();
		return ret;
	}

	/**
	 * Remove a linha da entidade, mesmo que ela esteja desanexada
	 */
	public void remover(Object entidade) {
		// remove accepts only managed instances, so a detached entity, such as one built with just
		// its id, is merged first.
		entityManager.remove(entityManager.contains(entidade) ? entidade : entityManager.merge(entidade));
		entityManager.flush();
	}

	public void detatch(Object entidade) {
		entityManager.detach(entidade);
	}

	/**
	 * Executa a consulta e retorna cada linha como DataMap, pelo nome da coluna em minúsculas
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public List<DataMap> buscarSqlMap(String sql) {
		Query consulta = entityManager.createNativeQuery(sql);
		consulta.unwrap(NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
		List<DataMap> linhas = new ArrayList<DataMap>();
		for (Object registro : consulta.getResultList()) {
			DataMap linha = new DataMap();
			for (Map.Entry<String, Object> coluna : ((Map<String, Object>) registro).entrySet()) {
				// Aliases are lowercased because the database may report them in upper case, e.g.
				// NOME becomes nome.
				linha.put(coluna.getKey().toLowerCase(), coluna.getValue());
			}
			linhas.add(linha);
		}
		return linhas;
	}

	/**
	 * Prepara a chamada de uma stored procedure na conexão da transação corrente
	 */
	public CallableStatement createStoredProcedure(String sql) throws SQLException {
		// The statement runs on the transaction's own connection, so it sees uncommitted work. The
		// caller must close it.
		return entityManager.unwrap(SessionImplementor.class).connection().prepareCall(sql);
	}
}
