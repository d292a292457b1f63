/*
 * Maps table aluno to a map-backed entity whose annotated getters and setters store each value in
 * the inherited map by lowercase key.
 */
package exemplo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import techne.data.Entidade;

/**
 * Entidade de exemplo da tabela aluno.
 */
@Entity
@Table(name = "aluno")
public class Aluno extends Entidade {

	private static final long serialVersionUID = 1L;

	public Aluno() {
	}

	public Aluno(Integer id, String nome) {
		setId(id);
		setNome(nome);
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

	@Override
	@Transient
	public Serializable getPK() {
		return getId();
	}
}
