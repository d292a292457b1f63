/*
 * Tests ServicoConfiguracaoEP on one shared example context. It covers EP lookup by name in any
 * case, reloading the EP cache after ly_ep_tabela changes, listing the tables that have a service,
 * and finding a service by table name. Tests that change ly_ep_tabela restore it in finally and
 * reload the cache, so the other tests see the original EPs whatever the run order.
 */
package techne.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import exemplo.Aluno;
import exemplo.ConfiguracaoExemplo;
import techne.TechneException;

public class ServicoConfiguracaoEPTest {

	private static AnnotationConfigApplicationContext contexto;
	private static ServicoConfiguracaoEP ep;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void iniciar() {
		contexto = new AnnotationConfigApplicationContext(ConfiguracaoExemplo.class);
		ep = contexto.getBean(ServicoConfiguracaoEP.class);
		jdbc = new JdbcTemplate(contexto.getBean(DataSource.class));
	}

	@AfterClass
	public static void encerrar() {
		contexto.close();
	}

	@Test
	public void existeEPPeloNomeEmQualquerCaixa() {
		// Name matching ignores case, and a blank name is refused like a missing required field.
		assertTrue(ep.existeEP("a_apri_ALUNO"));
		assertFalse(ep.existeEP("a_APOI_aluno"));
		assertEquals("Campo obrigatório não informado: Nome do EP",
				Recusa.mensagem(() -> ep.existeEP(" "), TechneException.class));
	}

	@Test
	public void carregaCacheEPVeLinhaIncluidaDepoisDoInicio() {
		// This row is added after startup. The test reloads the cache before expecting
		// a_APOU_aluno to exist.
		jdbc.update("insert into ly_ep_tabela values (?, ?, ?, ?)", 2, "aluno", "U", "PO");
		try {
			ep.carregaCacheEP();
			assertTrue(ep.existeEP("a_APOU_aluno"));
		} finally {
			jdbc.update("delete from ly_ep_tabela where id = ?", 2);
			ep.carregaCacheEP();
		}
	}

	@Test
	public void listarTabelasComDaoListaATabelaDeCadaServico() {
		assertEquals(new HashSet<String>(Arrays.asList("aluno", "curso")),
				new HashSet<String>(ep.listarTabelasComDao()));
	}

	@Test
	public void obtemBeanPeloNomeDaTabela() {
		// Table lookup ignores case. It returns null for a table with no service and refuses a
		// blank name.
		IServicoDAO<Entidade> servico = ep.obtemBean("ALUNO");
		servico.incluir(new Aluno(10, "Eva"));
		assertEquals("Eva", jdbc.queryForObject("select nome from aluno where id = 10", String.class));
		assertNull(ep.obtemBean("turma"));
		assertEquals("Campo obrigatório não informado: Nome da tabela",
				Recusa.mensagem(() -> ep.obtemBean(""), TechneException.class));
	}

	@Test
	public void epDoExemploRecusaEnquantoRegistrado() {
		IServicoDAO<Entidade> servico = ep.obtemBean("aluno");
		assertEquals("O nome do aluno deve começar com letra maiúscula",
				Recusa.mensagem(() -> servico.incluir(new Aluno(11, "fabio")), TechneException.class));
		// Deleting row 1 and reloading unregisters a_APRI_aluno, after which the same lowercase
		// name is accepted.
		jdbc.update("delete from ly_ep_tabela where id = 1");
		try {
			ep.carregaCacheEP();
			servico.incluir(new Aluno(11, "fabio"));
		} finally {
			// Restores the row and the cache so the EP is registered again for the other tests.
			jdbc.update("insert into ly_ep_tabela values (1, 'aluno', 'I', 'PR')");
			ep.carregaCacheEP();
		}
	}
}
