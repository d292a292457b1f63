package techne.data.util;

import techne.TechneException;

/**
 * Validações de uso comum pelos serviços de dados.
 */
public final class Validacoes {

	private Validacoes() {
	}

	/**
	 * Lança TechneException caso o valor do campo seja nulo ou vazio.
	 */
	public static void validarCampoObrigatorio(Object valor, String nomeCampo) {
		// Uses toString, so a non-text value counts as empty only if its text is blank.
		if (valor == null || ehNullOuVazio(valor.toString())) {
			throw new TechneException("Campo obrigatório não informado: " + nomeCampo);
		}
	}

	public static boolean ehNullOuVazio(String valor) {
		// Whitespace-only text counts as empty, e.g. " ".
		return valor == null || valor.trim().isEmpty();
	}
}
