/*
 * Tests the stored-procedure service for curso on one shared example context. It covers inclusion
 * of text, number and date values, alteration that changes the key, removal, and refusals raised
 * by the database. Each test uses its own id so results don't depend on run order. linhas counts
 * the rows left with an id, to check that a refused or removed row was not kept.
 */
package techne.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import exemplo.Aluno;
import exemplo.ConfiguracaoExemplo;
import exemplo.Curso;
import exemplo.ServicoAlunoDAO;
import exemplo.ServicoCursoDAO;
import techne.TechneApplicationException;

public class ServicoDAOSPTest {

	/**
	 * Configuração do exemplo com proxies por classe, para quem injeta o serviço pela sua classe.
	 */
	@Import(ConfiguracaoExemplo.class)
	@EnableTransactionManagement(proxyTargetClass = true)
	public static class ConfiguracaoPorClasse {
	}

	private static AnnotationConfigApplicationContext contexto;
	private static IServicoDAO<Curso> cursos;
	private static JdbcTemplate jdbc;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void iniciar() {
		contexto = new AnnotationConfigApplicationContext(ConfiguracaoExemplo.class);
		cursos = contexto.getBean("servicoCursoDAO", IServicoDAO.class);
		jdbc = new JdbcTemplate(contexto.getBean(DataSource.class));
	}

	@AfterClass
	public static void encerrar() {
		contexto.close();
	}

	private int linhas(int id) {
		return jdbc.queryForObject("select count(*) from curso where id = ?", Integer.class, id);
	}

	@Test
	public void incluirGravaTextoNumeroEData() {
		Curso ret = cursos.incluir(new Curso(1, "Java", Date.valueOf("2027-03-01")));
		assertEquals("Java", ret.getNome());
		Map<String, Object> linha = jdbc.queryForMap("select nome, inicio from curso where id = 1");
		assertEquals("Java", linha.get("NOME"));
		assertEquals(Date.valueOf("2027-03-01"), linha.get("INICIO"));
	}

	@Test
	public void incluirGravaColunaComGetNoNome() {
		Curso novo = new Curso(7, "Gestão", null);
		novo.setBudget(new BigDecimal("1500.00"));
		// Round trip of the budget column: 1500.00 is set and read back from the returned entity.
		assertEquals(new BigDecimal("1500.00"), cursos.incluir(novo).getBudget());
	}

	@Test
	public void servicosFuncionamPeloProxyDeClasse() {
		// This second context uses class-based proxies and gets its own database from
		// generateUniqueName, so id 8 can't clash with rows here. The try closes it at the end.
		try (AnnotationConfigApplicationContext porClasse = new AnnotationConfigApplicationContext(ConfiguracaoPorClasse.class)) {
			assertEquals("Lógica", porClasse.getBean(ServicoCursoDAO.class).incluir(new Curso(8, "Lógica", null)).getNome());
			assertEquals("Eva", porClasse.getBean(ServicoAlunoDAO.class).incluir(new Aluno(8, "Eva")).getNome());
		}
	}

	@Test
	public void alterarPassaAChaveAntigaEOsNovosValores() {
		cursos.incluir(new Curso(2, "SQL", Date.valueOf("2027-08-01")));
		// The old key 2 and the new values, including id 3, go to the update. The test expects row
		// 2 to be gone and the returned entity to carry id 3.
		Curso ret = cursos.alterar(new Curso(2, null, null), new Curso(3, "SQL avançado", Date.valueOf("2027-09-01")));
		assertEquals(Integer.valueOf(3), ret.getId());
		assertEquals("SQL avançado", ret.getNome());
		assertEquals(0, linhas(2));
	}

	@Test
	public void removerApagaALinha() {
		cursos.incluir(new Curso(4, "Redes", null));
		cursos.remover(new Curso(4, null, null));
		assertEquals(0, linhas(4));
	}

	@Test
	public void mensagemDeGeterrosChegaAoChamadorSemGravar() {
		// With a single space as the name, the procedure's message surfaces as
		// TechneApplicationException and no row is written.
		assertEquals("Nome do curso não informado",
				Recusa.mensagem(() -> cursos.incluir(new Curso(5, " ", null)), TechneApplicationException.class));
		assertEquals(0, linhas(5));
	}

	@Test
	public void erroDoBancoChegaComAMensagemDoDriver() {
		// The test expects the database to reject this 101-character name, with the driver's
		// truncation text in the message and no row stored.
		String mensagem = Recusa.mensagem(() -> cursos.incluir(new Curso(6, "x".repeat(101), null)),
				TechneApplicationException.class);
		assertTrue(mensagem, mensagem.contains("string data, right truncation"));
		assertEquals(0, linhas(6));
	}
}
