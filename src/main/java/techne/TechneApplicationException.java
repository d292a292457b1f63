package techne;

/**
 * Exceção lançada quando o banco de dados (driver ou GETERROS) recusa uma operação.
 */
public class TechneApplicationException extends TechneException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged, so the database's own text reaches the caller.
	 */
	public TechneApplicationException(String mensagem) {
		super(mensagem);
	}
}
