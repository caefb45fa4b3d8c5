/*
 * Defines loaders that read a named source into a Spark row dataset. The default findWarehousePath
 * builds a full path from the system directory and the first storage location in the Drill
 * configuration file.
 */
package com.telnonor.spark.dataloader;

import com.telnonor.datasource.managed.jaxb.DrillConfig;
import com.telnonor.datasource.managed.jaxb.StorageLocation;
import com.telnonor.efw.ApplicationProperties;
import com.telnonor.efw.utility.JaxbUtils;
import com.telnonor.efw.utility.JsonUtils;

import java.io.File;

import org.apache.spark.sql.Dataset;
import org.apache.spark.sql.Row;

public interface IDataLoader {
    public Dataset<Row> load(String source);

    default String findWarehousePath(String source) {
        String drillConfigPath = JsonUtils.getDrillConfigPath();
        DrillConfig drillConfig = (DrillConfig) JaxbUtils.unMarshal(DrillConfig.class
                , new File(drillConfigPath));
        StorageLocation location = drillConfig.getDrillStorageLocations().getStorageDetails().get(0);
        String systemDirectory = ApplicationProperties.getInstance().getSystemDirectory();
        source = systemDirectory + "/" + location.getPath() + "/" + source;
        return source;
    }
}
