package com.telnonor.spark.service;

import com.telnonor.spark.SparkWrapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SparkDeleteService {

    @Autowired
    SparkWrapper sparkWrapper;

    /**
     * Drops the Spark database with its tables; a database that does not exist is left alone.
     */
    public void delete(String dbName) {
        sparkWrapper.getSparkSession().sql("drop database if exists identifier(:name) cascade", Map.of("name", dbName));
    }
}
