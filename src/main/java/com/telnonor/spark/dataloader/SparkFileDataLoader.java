package com.telnonor.spark.dataloader;

import com.telnonor.efw.framework.utils.ApplicationContextAccessor;
import com.telnonor.spark.SparkWrapper;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

/**
 * Reads a file of the storage location with Spark: csv with a header row and inferred types,
 * json or parquet.
 */
public class SparkFileDataLoader implements IDataLoader {

    private final String format;

    public SparkFileDataLoader(String format) {
        this.format = format;
    }

    @Override
    public Dataset<Row> load(String source) {
        return ApplicationContextAccessor.getBean(SparkWrapper.class).getSparkSession().read().format(format)
                .option("header", "true").option("inferSchema", "true").load(findWarehousePath(source));
    }
}
