package techne.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Classe base de todas as entidades.
 *
 * Os valores dos campos ficam no próprio mapa, pelo nome da propriedade em minúsculas;
 * os getters e setters anotados da entidade leem e escrevem este mapa.
 */
public abstract class Entidade extends DataMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Obtem o identificador da entidade, usado na busca por id.
	 */
	public abstract Serializable getPK();

	/**
	 * Obtem o valor numérico da chave como BigDecimal.
	 */
	public BigDecimal getBigDecimal(String chave) {
		Object valor = get(chave);
		// Null passes through the cast. Other number types are parsed from their text, e.g.
		// Integer 15 becomes BigDecimal 15.
		if (valor == null || valor instanceof BigDecimal) {
			return (BigDecimal) valor;
		}
		return new BigDecimal(valor.toString());
	}

	public Date getDate(String chave) {
		return (Date) get(chave);
	}

	/**
	 * Aplica sobre esta entidade os campos que a entidade informada possui;
	 * os demais mantêm o valor atual.
	 */
	public void copyFrom(Entidade novo) {
		// Only keys present in novo are copied, so absent keys keep their value. A key present
		// with null overwrites the value with null.
		putAll(novo);
	}
}
