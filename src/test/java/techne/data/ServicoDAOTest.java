/*
 * Tests the JPA service for aluno on one shared example context that also registers
 * AlunoFalhaNoPos, a subclass whose post-insert EP returns a message every time. It covers
 * inclusion, partial alteration, removal, a duplicate id, a hook refusal, a failure from the data
 * layer, and a nested call that fails inside an outer transaction. nome reads the stored name
 * through JDBC, outside the service, to check what actually reached the table.
 */
package techne.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import exemplo.Aluno;
import exemplo.ConfiguracaoExemplo;
import exemplo.ServicoAlunoDAO;
import techne.TechneException;

public class ServicoDAOTest {

	/**
	 * Serviço que falha no EP pós de inserção, depois de gravar a linha.
	 */
	public static class AlunoFalhaNoPos extends ServicoAlunoDAO {
		@Override
		protected String executePoI(Aluno entidade) {
			return "Falha no EP pós";
		}
	}

	private static AnnotationConfigApplicationContext contexto;
	private static IServicoDAO<Aluno> alunos;
	private static JdbcTemplate jdbc;

	@BeforeClass
	@SuppressWarnings("unchecked")
	public static void iniciar() {
		contexto = new AnnotationConfigApplicationContext();
		contexto.register(ConfiguracaoExemplo.class);
		// Registered before refresh, this becomes a second IServicoDAO of Aluno, so services here
		// are fetched by bean name.
		contexto.registerBean("alunoFalhaNoPos", AlunoFalhaNoPos.class);
		contexto.refresh();
		alunos = contexto.getBean("servicoAlunoDAO", IServicoDAO.class);
		jdbc = new JdbcTemplate(contexto.getBean(DataSource.class));
	}

	@AfterClass
	public static void encerrar() {
		contexto.close();
	}

	private String nome(int id) {
		// queryForList with findFirst gives null for a missing row, where queryForObject would
		// throw.
		return jdbc.queryForList("select nome from aluno where id = ?", String.class, id).stream().findFirst().orElse(null);
	}

	@Test
	public void incluirGravaALinha() {
		Aluno ret = alunos.incluir(new Aluno(1, "Ana"));
		assertEquals("Ana", ret.getNome());
		assertEquals("Ana", nome(1));
	}

	@Test
	public void alterarGravaOsCamposDeNovoEMantemOsDemais() {
		alunos.incluir(new Aluno(2, "Bruno"));
		Aluno novo = new Aluno();
		novo.setNome("Bruno Lima");
		// Only the name is set in novo, so the id stays 2 in the result.
		Aluno ret = alunos.alterar(new Aluno(2, null), novo);
		assertEquals(Integer.valueOf(2), ret.getId());
		assertEquals("Bruno Lima", nome(2));
	}

	@Test
	public void removerApagaALinha() {
		alunos.incluir(new Aluno(3, "Carla"));
		alunos.remover(new Aluno(3, null));
		assertNull(nome(3));
	}

	@Test
	public void buscarPorIdRecusaIdJaGravado() {
		alunos.incluir(new Aluno(4, "Davi"));
		assertEquals("Já existe um aluno com o id 4",
				Recusa.mensagem(() -> alunos.incluir(new Aluno(4, "Outro")), TechneException.class));
		assertEquals("Davi", nome(4));
	}

	@Test
	public void mensagemDoHookChegaAoChamadorSemGravar() {
		assertEquals("Campo obrigatório não informado: Nome do aluno",
				Recusa.mensagem(() -> alunos.incluir(new Aluno(5, " ")), TechneException.class));
		assertNull(nome(5));
	}

	@Test
	public void outroErroChegaComACausaOriginal() {
		try {
			// With a null id, the test expects a RuntimeException whose cause is an
			// IllegalArgumentException, not a TechneException.
			alunos.incluir(new Aluno(null, "Sem id"));
			throw new AssertionError("operação aceita");
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IllegalArgumentException);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void falhaAninhadaDesfazSoAInclusao() {
		IServicoDAO<Aluno> falha = contexto.getBean("alunoFalhaNoPos", IServicoDAO.class);
		// The outer transaction inserts row 6, and Recusa catches the inner refusal inside it, so
		// the template commits. The test expects row 6 kept while row 7 is undone, which rests on
		// the nested transactions the configuration allows.
		new TransactionTemplate(contexto.getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
			alunos.incluir(new Aluno(6, "Externo"));
			assertEquals("Falha no EP pós",
					Recusa.mensagem(() -> falha.incluir(new Aluno(7, "Interno")), TechneException.class));
		});
		assertEquals("Externo", nome(6));
		assertNull(nome(7));
	}
}
