package exemplo;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import techne.data.DataMap;
import techne.data.OperacaoDAO;
import techne.data.ServicoDAOSP;

/**
 * Serviço de exemplo da tabela curso, gravado por stored procedures; as regras ficam nas procedures.
 */
@Service("servicoCursoDAO")
public class ServicoCursoDAO extends ServicoDAOSP<Curso> {

	@Override
	public String getTabela() {
		return "curso";
	}

	@Override
	public List<DataMap> getDefinicaoColunas() {
		return Collections.emptyList();
	}

	/**
	 * Nothing is checked here; the procedures refuse invalid data, as the blank-name test shows.
	 */
	@Override
	protected void validarOperacao(Curso velho, Curso novo, OperacaoDAO operacao) {
	}
}
