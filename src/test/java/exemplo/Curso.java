/*
 * Maps table curso to a map-backed entity with a name, a start date and a budget, each kept in the
 * inherited map by lowercase key.
 */
package exemplo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import techne.data.Entidade;

/**
 * Entidade de exemplo da tabela curso, gravada pelas procedures Curso_INSERT, Curso_UPDATE e Curso_DELETE.
 */
@Entity
@Table(name = "curso")
public class Curso extends Entidade {

	private static final long serialVersionUID = 1L;

	public Curso() {
	}

	public Curso(Integer id, String nome, Date inicio) {
		setId(id);
		setNome(nome);
		setInicio(inicio);
	}

	@Id
	@Column(name = "id")
	public Integer getId() {
		return (Integer) get("id");
	}

	public void setId(Integer id) {
		put("id", id);
	}

	@Column(name = "nome")
	public String getNome() {
		return getString("nome");
	}

	public void setNome(String nome) {
		put("nome", nome);
	}

	/**
	 * TemporalType.DATE stores only the date part. getDate casts, so anything put under inicio
	 * must be a Date.
	 */
	@Column(name = "inicio")
	@Temporal(TemporalType.DATE)
	public Date getInicio() {
		return getDate("inicio");
	}

	public void setInicio(Date inicio) {
		put("inicio", inicio);
	}

	/**
	 * The column name contains 'get'. ServicoDAOSPTest checks that 1500.00 set here comes back
	 * unchanged after inclusion. getBigDecimal converts a non-BigDecimal value through its text.
	 */
	@Column(name = "budget")
	public BigDecimal getBudget() {
		return getBigDecimal("budget");
	}

	public void setBudget(BigDecimal budget) {
		put("budget", budget);
	}

	@Override
	@Transient
	public Serializable getPK() {
		return getId();
	}
}
