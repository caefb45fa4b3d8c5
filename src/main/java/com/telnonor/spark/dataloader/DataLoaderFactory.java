/*
 * Maps a file extension, in any letter case, to a Spark file loader for csv, json or parquet; any
 * other extension throws.
 */
package com.telnonor.spark.dataloader;

import com.telnonor.efw.exceptions.EfwServiceException;

public class DataLoaderFactory {

    public static IDataLoader getDataLoader(String extension) {
        String format = extension.toLowerCase();
        if (format.equals("csv") || format.equals("json") || format.equals("parquet")) {
            return new SparkFileDataLoader(format);
        }
        throw new EfwServiceException("No data loader for files of type " + extension);
    }
}
