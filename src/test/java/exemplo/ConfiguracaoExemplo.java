/*
 * Builds the Spring context for the example and the tests. It creates a fresh in-memory HSQLDB
 * loaded with the schema and example scripts, a Hibernate session factory over it that maps the
 * two example entities, and a Hibernate transaction manager. The component scan picks up the
 * services and the repository.
 */
package exemplo;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Configuração Spring do exemplo: HSQLDB em memória no lugar do servidor de banco de produção.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan({ "techne", "exemplo" })
public class ConfiguracaoExemplo {

	@Bean
	public DataSource dataSource() {
		// Os scripts rodam aqui, antes que qualquer bean leia o banco
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.HSQL).generateUniqueName(true)
				.setSeparator(";;").addScripts("classpath:techne/data/esquema.sql", "classpath:exemplo/exemplo.sql")
				.build();
	}

	@Bean
	public LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
		LocalSessionFactoryBean fabrica = new LocalSessionFactoryBean();
		fabrica.setDataSource(dataSource);
		// Only these two classes are mapped, so the repository can find or persist only Aluno and
		// Curso.
		fabrica.setAnnotatedClasses(Aluno.class, Curso.class);
		return fabrica;
	}

	@Bean
	public HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
		HibernateTransactionManager gerenciador = new HibernateTransactionManager(sessionFactory);
		// Allows nested transactions. ServicoDAOTest's falhaAninhadaDesfazSoAInclusao expects an
		// inner failure to undo only its own insert.
		gerenciador.setNestedTransactionAllowed(true);
		return gerenciador;
	}
}
