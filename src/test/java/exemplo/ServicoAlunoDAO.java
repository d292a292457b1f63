/*
 * Supplies the hooks for table aluno. They require a name, reject an id already stored on
 * insertion, and require a capitalized name while the a_APRI_aluno EP is registered.
 */
package exemplo;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import techne.TechneException;
import techne.data.DataMap;
import techne.data.OperacaoDAO;
import techne.data.ServicoDAO;
import techne.data.util.Validacoes;

/**
 * Serviço de exemplo da tabela aluno, gravado por JPA.
 */
@Service("servicoAlunoDAO")
public class ServicoAlunoDAO extends ServicoDAO<Aluno> {

	@Override
	public String getTabela() {
		return "aluno";
	}

	@Override
	public List<DataMap> getDefinicaoColunas() {
		return Collections.emptyList();
	}

	@Override
	protected void validarOperacao(Aluno velho, Aluno novo, OperacaoDAO operacao) {
		// Removal is exempt, so remover works with an entity that holds only the id.
		if (operacao != OperacaoDAO.REMOCAO) {
			Validacoes.validarCampoObrigatorio(novo.getNome(), "Nome do aluno");
		}
	}

	@Override
	protected void validarPrimaryKey(Aluno velho, Aluno novo, OperacaoDAO operacao) {
		if (operacao == OperacaoDAO.INSERCAO && buscarPorId(novo.getPK(), Aluno.class) != null) {
			throw new TechneException("Já existe um aluno com o id " + novo.getPK());
		}
	}

	/**
	 * Returns the refusal text, or an empty string to accept. For example, 'davi' starts lowercase
	 * and yields the message, while 'Ana' yields ''.
	 */
	@Override
	protected String executePrI(Aluno novo) {
		if (existeEP("a_APRI_aluno") && Character.isLowerCase(novo.getNome().charAt(0))) {
			return "O nome do aluno deve começar com letra maiúscula";
		}
		return "";
	}
}
