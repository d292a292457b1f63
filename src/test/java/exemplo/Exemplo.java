/*
 * Runs the library end to end against the in-memory database. It opens the example context, drives
 * the aluno service through JPA and the curso service through procedures, prints each result, and
 * prints the refusals that tentar catches. Services are fetched by bean name as IServicoDAO.
 * Fetching them by class relies on the proxyTargetClass setup shown in ServicoDAOSPTest.
 */
package exemplo;

import java.sql.Date;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import techne.TechneException;
import techne.data.Entidade;
import techne.data.IServicoDAO;
import techne.data.Repositorio;
import techne.data.ServicoConfiguracaoEP;

/**
 * Exemplo de uso da biblioteca: inclui, altera e remove alunos e cursos e consulta os EPs.
 */
public class Exemplo {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext contexto = new AnnotationConfigApplicationContext(ConfiguracaoExemplo.class)) {
			IServicoDAO<Aluno> alunos = contexto.getBean("servicoAlunoDAO", IServicoDAO.class);
			Aluno ana = alunos.incluir(new Aluno(1, "Ana"));
			System.out.println("Incluído: " + ana);
			System.out.println("Incluído: " + alunos.incluir(new Aluno(2, "Bruno")));
			Aluno novo = new Aluno();
			novo.setNome("Ana Maria");
			// novo carries only the name, and copyFrom puts just its keys over ana, so the id
			// stays 1 and the name becomes Ana Maria.
			System.out.println("Alterado: " + alunos.alterar(ana, novo));
			// Removal needs only the key, because validarOperacao skips the name check for
			// REMOCAO.
			alunos.remover(new Aluno(2, null));
			System.out.println("Removido: aluno 2");
			// An empty name is refused by the required-field check.
			tentar(() -> alunos.incluir(new Aluno(3, "")));
			// Id 1 is already stored, so validarPrimaryKey refuses it.
			tentar(() -> alunos.incluir(new Aluno(1, "Carla")));
			ServicoConfiguracaoEP ep = contexto.getBean(ServicoConfiguracaoEP.class);
			System.out.println("Tabelas com serviço: " + ep.listarTabelasComDao());
			System.out.println("existeEP(a_APRI_aluno): " + ep.existeEP("a_APRI_aluno"));
			System.out.println("existeEP(a_APOI_aluno): " + ep.existeEP("a_APOI_aluno"));
			IServicoDAO<Entidade> servicoAluno = ep.obtemBean("ALUNO");
			// The lowercase first letter is refused by executePrI while the a_APRI_aluno EP is
			// registered.
			tentar(() -> servicoAluno.incluir(new Aluno(4, "davi")));
			Repositorio repositorio = contexto.getBean(Repositorio.class);
			System.out.println("Alunos: " + repositorio.buscarSqlMap("select id, nome from aluno order by id"));

			IServicoDAO<Curso> cursos = contexto.getBean("servicoCursoDAO", IServicoDAO.class);
			Curso java = cursos.incluir(new Curso(1, "Java", Date.valueOf("2027-03-01")));
			System.out.println("Incluído: " + java);
			System.out.println("Incluído: " + cursos.incluir(new Curso(2, "SQL", Date.valueOf("2027-08-01"))));
			System.out.println("Alterado: " + cursos.alterar(java, new Curso(1, "Java 17", Date.valueOf("2027-04-01"))));
			cursos.remover(new Curso(2, null, null));
			System.out.println("Removido: curso 2");
			// TechneApplicationException extends TechneException, so tentar also catches refusals
			// that come from the procedures.
			tentar(() -> cursos.incluir(new Curso(3, "", null)));
			System.out.println("Cursos: " + repositorio.buscarSqlMap("select id, nome, inicio from curso order by id"));
		}
	}

	private static void tentar(Runnable operacao) {
		try {
			operacao.run();
		} catch (TechneException e) {
			System.out.println("Recusado: " + e.getMessage());
		}
	}
}
