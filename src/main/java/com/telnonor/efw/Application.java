/*
 * Boots a Spring context over the whole package tree and marks the master as started. It then runs
 * the service named by four command-line arguments and prints its JSON answer. The jdbcTemplate
 * bean opens the resource database, creating its schema on first use.
 */
package com.telnonor.efw;

import com.telnonor.efw.exceptions.EfwServiceException;
import com.telnonor.efw.serviceframework.ServiceUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The start: runs one service request, TYPE SERVICE METHOD JSON, and prints its answer.
 */
@Configuration
@ComponentScan("com.telnonor")
public class Application {

    public static void main(String[] args) {
        // Try-with-resources closes the context once the request finishes or fails.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Application.class)) {
            AppStatistics.setMASTER_STARTED(true);
            // Needs four arguments. With fewer, ArrayIndexOutOfBoundsException is thrown and is
            // not caught here.
            System.out.println(ServiceUtils.execute(args[0], args[1], args[2], args[3]));
        } catch (EfwServiceException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }

    /**
     * The resource database, a Derby database under the system directory; its tables are created
     * when missing.
     */
    @Bean
    public JdbcTemplate jdbcTemplate() throws SQLException {
        File database = new File(ApplicationProperties.getInstance().getSystemDirectory(), "resourcedb");
        // create=true makes Derby create the database if it is absent.
        DataSource dataSource = new DriverManagerDataSource("jdbc:derby:" + database.getAbsolutePath() + ";create=true");
        try (Connection connection = dataSource.getConnection();
             ResultSet tables = connection.getMetaData().getTables(null, null, "CUBE_PHASE_DETAILS", null)) {
            if (!tables.next()) {
                ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema.sql"));
            }
        }
        // DriverManagerDataSource opens a new connection for each use, without pooling. Every
        // service that injects the template shares this database.
        return new JdbcTemplate(dataSource);
    }
}
