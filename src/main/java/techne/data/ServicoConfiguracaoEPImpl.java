package techne.data;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

import techne.data.util.Validacoes;

@Service("servicoConfiguracapEPDao")
public class ServicoConfiguracaoEPImpl implements ServicoConfiguracaoEP, ApplicationContextAware {

	private Repositorio repositorio;
	private DataMap cacheEps = new DataMap();
	private ApplicationContext context;

	@Autowired
    public ServicoConfiguracaoEPImpl(Repositorio repositorio, ApplicationContext context) {
		this.context = context;
    	// When the context display name contains "LyceumMart", no repository is kept and the cache
    	// is not loaded, so existeEP would then fail on the missing repository.
    	if(context.getDisplayName() == null || !context.getDisplayName().contains("LyceumMart")){	        
	        this.repositorio = repositorio;
	        try {
				// A failed initial load is only printed, so the bean still starts with an empty
				// cache, which existeEP loads again.
				carregaCacheEP();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
    }
	
	@Autowired
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.context = context;		
	}
	
	@Override
	public synchronized boolean existeEP(String nomeEP) {		
		Validacoes.validarCampoObrigatorio(nomeEP, "Nome do EP");
		
		GregorianCalendar dVerificacao = new GregorianCalendar();		
		// Without the "dataCache" entry (no load, or a failed one) the cache is loaded again.
		GregorianCalendar dataCache = (GregorianCalendar) cacheEps.get("dataCache");
		long difMilis = dVerificacao.getTimeInMillis() - (dataCache == null ? 0 : dataCache.getTimeInMillis());
		// Whole days truncated: a cache 23h59m old gives 0 and is kept; 24h gives 1 and triggers a
		// reload.
		long difDias = TimeUnit.MILLISECONDS.toDays(difMilis);	
		if(difDias >= 1){
			 carregaCacheEP();
		}
				
		// Keys are stored upper-case, so the lookup is case-insensitive.
		return cacheEps.containsKey(nomeEP.toUpperCase());
	}

	@Override
	public synchronized void carregaCacheEP() {
		// Lookups wait for the reload; the date is kept only when the query succeeds.
		cacheEps.clear();
		GregorianCalendar dataCache = new GregorianCalendar();
		String sql = "select id, tabela, operacao, pre_pos from ly_ep_tabela";		
		List<DataMap> listaEPs = repositorio.buscarSqlMap(sql);
		if(listaEPs != null){
			for (DataMap m : listaEPs) {
				// Example: pre_pos "PR", operacao "I", tabela "aluno" gives key "A_APRI_ALUNO"
				// after toUpperCase.
				String chave = "a_A"+m.getString("pre_pos")+ m.getString("operacao")+"_"+m.getString("tabela");			
				cacheEps.put(chave.toUpperCase(),m);
			}
		} 
		cacheEps.put("dataCache", dataCache);
	}

	@Override
	public List<String> listarTabelasComDao() {
		List<String> tabelasComDao = new ArrayList<String>();		
		String[] nomesBeans = context.getBeanDefinitionNames();		
		for (String nomeBean : nomesBeans) {			
			// Only beans named like "servicoXxxDAO" are considered; each must implement
			// IServicoDAO or the cast in getBean fails.
			if(nomeBean.matches("servico\\w+DAO")){				
				String nomeTabela = obterNomeTabelaDAO(nomeBean);
				// Tables with a null or empty name are left out of the list.
				if(!Validacoes.ehNullOuVazio(nomeTabela)){
					tabelasComDao.add(nomeTabela);
				}
			}
		}
		return tabelasComDao;
	}

	private String obterNomeTabelaDAO(String nomeBean) {
		IServicoDAO<Entidade> servicoDAO = getBean(nomeBean, IServicoDAO.class);		
		return servicoDAO.getTabela();
	}
	
	@Override
	public IServicoDAO<Entidade> obtemBean(String nomeTabela) {
		Validacoes.validarCampoObrigatorio(nomeTabela, "Nome da tabela");
		
		String[] nomesBeans = context.getBeanDefinitionNames();		
		for (String nomeBean : nomesBeans) {			
			// Same name filter as listarTabelasComDao; the first match in definition order wins.
			if(nomeBean.matches("servico\\w+DAO")){
				IServicoDAO<Entidade> bean = getBean(nomeBean, IServicoDAO.class);
				if(bean.getTabela().equalsIgnoreCase(nomeTabela)){				
					return bean;
				}
			}
		}
		// Returns null, not an exception, when no DAO serves the table.
		return null;
	}
	
	private <T> T getBean(String name, Class<T> requiredType){		
		// Unchecked cast; requiredType is not checked against the bean.
		return (T) context.getBean(name);
	}
	
	
	
}
