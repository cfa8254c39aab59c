/*
 * Wires the primary data source into Spring: it checks that the data source also implements
 * DataSourceMeta, applies configured credentials to it and registers it with the JdbcInspector
 * singleton. It also builds a name-based transaction interceptor for every *ServiceImpl method and
 * defines the JDBC templates, pagination helper and the "dao" bean that ties them together. The
 * databaseType field is shared state: txAdvice sets it, and paginationHelper reads it through
 * toString(). So txAdvice must run before paginationHelper, or the helper is built from a null
 * type.
 */
package com.dornemex.jdbc.config;

import com.dornemex.db.DatabaseType;
import com.dornemex.infrastructure.ApplicationRuntimeException;
import com.dornemex.jdbc.DataSourceMeta;
import com.dornemex.jdbc.JdbcInspector;
import com.dornemex.jdbc.dao.PaginationHelper;
import com.dornemex.jdbc.dao.SqlDaoSupport;

import javax.sql.DataSource;

import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionManager;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;
import org.springframework.transaction.interceptor.NameMatchTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * 数据库相关配置
 *
 */
@Aspect
@Configuration
public class DatabaseConfig {
    /**
     * Pointcut expression: all methods of *ServiceImpl classes under the com package and its children.
     */
    private static final String AOP_POINTCUT_EXPRESSION = "execution (* com..*ServiceImpl.*(..))";

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Both fields are set once by the constructor and used by the bean methods below.
     */
    private DataSource dataSource;
    private TransactionManager transactionManager;
    /**
     * Database type.
     */
    private DatabaseType databaseType = null;

    @Autowired
    public DatabaseConfig(DataSource dataSource, TransactionManager transactionManager) {
        this.dataSource = dataSource;
        this.transactionManager = transactionManager;
    }

    @Bean
    public DatabaseProperties databaseProperties() {
        return new DatabaseProperties();
    }

    @Bean
    public JdbcInspector jdbcInspector(DatabaseProperties databaseProperties) {
        // The cast throws ClassCastException if the data source does not implement DataSourceMeta;
        // txAdvice checks this before calling here.
        DataSourceMeta defaultDataSource = (DataSourceMeta) dataSource;
        final DatabaseType databaseType = defaultDataSource.getDatabaseType();
        // 设置配置文件指定的用户名和密码。
        defaultDataSource.setUsername(databaseProperties.getUsername());
        // The username and password from the properties replace whatever the data source already
        // held.
        defaultDataSource.setPassword(databaseProperties.getPassword());
        // JdbcInspector is a process-wide singleton, so these settings are visible to any code
        // that calls getInstance().
        JdbcInspector.getInstance().setPrimaryDatabaseType(databaseType);
        JdbcInspector.getInstance().setPrimaryDataSourceMeta(defaultDataSource);
        logger.info("创建: JdbcInspector, username=" + databaseProperties.getUsername());

        return JdbcInspector.getInstance();
    }

    /**
     * Start a transaction facet, intercepting all services that execution * * (..) in all packages are com & children packages.
     */
    @Bean
    public TransactionInterceptor txAdvice() {
        // These guards give a clear error before the cast in jdbcInspector can fail.
        if (dataSource == null) {
            throw new ApplicationRuntimeException("未找到数据源：DataSource");
        }
        if (!(dataSource instanceof DataSourceMeta)) {
            throw new ApplicationRuntimeException("配置的数据源必须实现接口：DataSourceMeta!");
        }
        // Stored in the field because paginationHelper later reads it.
        databaseType = ((DataSourceMeta) dataSource).getDatabaseType();
        logger.info("dataType = " + databaseType);
        // Calling bean methods inside a @Configuration class goes through the container, so this
        // reuses the singleton beans rather than building new ones.
        jdbcInspector(databaseProperties());
        /*
         * Declare rules
         */
        DefaultTransactionAttribute txAttr_REQUIRED = new DefaultTransactionAttribute();
        // REQUIRED joins a running transaction or starts a new one.
        txAttr_REQUIRED.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        DefaultTransactionAttribute txAttr_REQUIRED_READONLY = new DefaultTransactionAttribute();
        txAttr_REQUIRED_READONLY.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // Both read-only and writing methods use the same propagation; they differ only in the
        // read-only flag.
        txAttr_REQUIRED_READONLY.setReadOnly(true);
        // SQLite 不设置隔离级别，其他数据库使用读已提交
        if (databaseType.getTypeIndex() != DatabaseType.SQLITE.getTypeIndex()) {
            // Every non-SQLite database is given READ_COMMITTED; SQLite keeps the driver default.
            txAttr_REQUIRED.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
            txAttr_REQUIRED_READONLY.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
        }

        // Rules are chosen by method name, and the most specific matching pattern wins. For
        // example, "updateUser" matches "update*" and runs read-write, while "loadUser" matches
        // only "*" and runs read-only.
        NameMatchTransactionAttributeSource source = new NameMatchTransactionAttributeSource();
        source.addTransactionalMethod("add*", txAttr_REQUIRED);
        source.addTransactionalMethod("insert*", txAttr_REQUIRED);
        source.addTransactionalMethod("save*", txAttr_REQUIRED);

        source.addTransactionalMethod("start*", txAttr_REQUIRED);
        source.addTransactionalMethod("delete*", txAttr_REQUIRED);
        source.addTransactionalMethod("update*", txAttr_REQUIRED);
        source.addTransactionalMethod("create*", txAttr_REQUIRED);
        source.addTransactionalMethod("exec*", txAttr_REQUIRED);
        source.addTransactionalMethod("set*", txAttr_REQUIRED);
        source.addTransactionalMethod("clear*", txAttr_REQUIRED);
        source.addTransactionalMethod("clean*", txAttr_REQUIRED);
        source.addTransactionalMethod("sync*", txAttr_REQUIRED);

        source.addTransactionalMethod("send*", txAttr_REQUIRED);
        source.addTransactionalMethod("submit*", txAttr_REQUIRED);
        source.addTransactionalMethod("init*", txAttr_REQUIRED);
        source.addTransactionalMethod("retract*", txAttr_REQUIRED);
        source.addTransactionalMethod("back*", txAttr_REQUIRED);
        source.addTransactionalMethod("leave*", txAttr_REQUIRED);
        source.addTransactionalMethod("enter*", txAttr_REQUIRED);

        source.addTransactionalMethod("next*", txAttr_REQUIRED);

        source.addTransactionalMethod("sign*", txAttr_REQUIRED);
        source.addTransactionalMethod("upload*", txAttr_REQUIRED);
        source.addTransactionalMethod("copy*", txAttr_REQUIRED);
        source.addTransactionalMethod("batch*", txAttr_REQUIRED);

        // Names with these prefixes run in read-only transactions.
        source.addTransactionalMethod("get*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("query*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("find*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("list*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("count*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("is*", txAttr_REQUIRED_READONLY);
        source.addTransactionalMethod("sql*", txAttr_REQUIRED_READONLY);
        // default rule
        source.addTransactionalMethod("*", txAttr_REQUIRED_READONLY);

        // Intercepted calls run under this transaction manager, with the attributes chosen above
        // by method name.
        return new TransactionInterceptor(transactionManager, source);
    }

    @Bean
    @Lazy
    public Advisor txAdviceAdvisor() {
        // Matches any method of any class whose name ends in ServiceImpl, in com or one of its
        // subpackages.
        AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
        // start aspect,  boundary is com package ServiceImpl object.
        pointcut.setExpression(AOP_POINTCUT_EXPRESSION);
        // Joins the pointcut to the interceptor, so only matched methods get transactions.
        return new DefaultPointcutAdvisor(pointcut, txAdvice());
    }

    @Bean("jdbcTemplate")
    public JdbcTemplate jdbcTemplate() {
        JdbcTemplate jdbcTemplate = new JdbcTemplate();
        try {
            jdbcTemplate.setDataSource(dataSource);
            // Turns off lazy setup of the template's exception translator.
            jdbcTemplate.setLazyInit(false);
        } catch (Exception e) {
            // A failure while configuring the template is only logged, and the template is still
            // returned.
            logger.error(e.getMessage(), e);
        }
        return jdbcTemplate;
    }

    @Bean("namedParameterJdbcTemplate")
    public NamedParameterJdbcTemplate namedParameterJdbcTemplate() {
        return new NamedParameterJdbcTemplate(dataSource);
    }

    @Bean("paginationHelper")
    public PaginationHelper paginationHelper() {
        // The database type string lets the helper build paging SQL for the right dialect.
        PaginationHelper paginationHelper = new PaginationHelper();
        // 处理分页时根据分页类型不同而处理
        paginationHelper.setType(databaseType.toString());
        return paginationHelper;
    }

    @Bean("dao")
    public SqlDaoSupport jdbcDaoImpl(DatabaseProperties databaseProperties) {
        // Given the same template, named-parameter template and pagination helper singletons that
        // the container exposes.
        SqlDaoSupport jdbcDao = new SqlDaoSupport();
        jdbcDao.setJdbcTemplate(jdbcTemplate());
        jdbcDao.setNamedParameterJdbcTemplate(namedParameterJdbcTemplate());
        jdbcDao.setPaginationHelper(paginationHelper());
        // The showSql setting comes from the properties bean.
        jdbcDao.setShowSql(databaseProperties.isShowSql());
        return jdbcDao;
    }
}
