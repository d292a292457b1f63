package techne.data;

import static org.junit.Assert.assertEquals;

import techne.TechneException;

/**
 * Apoio dos testes: executa uma operação que deve ser recusada e retorna a mensagem da recusa.
 */
final class Recusa {

	private Recusa() {
	}

	static String mensagem(Runnable operacao, Class<? extends TechneException> tipo) {
		try {
			operacao.run();
		} catch (TechneException e) {
			// The exact class must match, so a subclass fails the assertion.
			assertEquals(tipo, e.getClass());
			return e.getMessage();
		}
		// Reached only when the operation threw nothing.
		throw new AssertionError("operação aceita");
	}
}
