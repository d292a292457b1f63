package techne;

/**
 * Exceção de negócio lançada pelos serviços de dados.
 * A mensagem é destinada ao usuário final.
 */
public class TechneException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so services can throw it without declaring it in their signatures.
	 */
	public TechneException(String mensagem) {
		super(mensagem);
	}
}
