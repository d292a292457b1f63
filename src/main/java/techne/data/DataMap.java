package techne.data;

import java.util.HashMap;

/**
 * Mapa de nome para valor, usado para linhas de consultas e definições de colunas.
 */
public class DataMap extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Obtem o valor da chave como texto, ou null caso não exista.
	 */
	public String getString(String chave) {
		Object valor = get(chave);
		// Any non-null value is converted with toString, so numbers and dates also come back as
		// text.
		return valor == null ? null : valor.toString();
	}
}
