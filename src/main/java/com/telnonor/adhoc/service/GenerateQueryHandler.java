/*
 * Turns a JSON list of qualified columns into a single SQL select string and returns it as
 * {"query": ...}. Each column's table is taken from its qualified name and kept once, in order of
 * first use, for the from list. limitBy is appended as the limit.
 */
package com.telnonor.adhoc.service;

import com.telnonor.efw.serviceframework.IComponent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Builds a select of the payload's columns, each "table.column" with its alias, from the tables
 * that the columns name; with prependTableNameToAlias each alias is led by its table's name.
 */
public class GenerateQueryHandler implements IComponent {

    @Override
    public String executeComponent(String request) {
        JSONObject payload = JSONObject.fromObject(request);
        JSONArray columns = payload.getJSONArray("columns");
        boolean prependTableName = payload.optBoolean("prependTableNameToAlias");
        List<String> selected = new ArrayList<>();
        Set<String> tables = new LinkedHashSet<>();
        for (int i = 0; i < columns.size(); i++) {
            JSONObject column = columns.getJSONObject(i);
            String qualifiedColumn = column.getString("column");
            // Everything before the last dot is the table, so "db.sales.amount" gives "db.sales".
            // A name with no dot makes lastIndexOf return -1, and substring then throws.
            String table = qualifiedColumn.substring(0, qualifiedColumn.lastIndexOf('.'));
            String alias = column.getString("alias");
            if (prependTableName) {
                // Only the table's last segment leads the alias, so "db.sales" with alias "total"
                // becomes "sales_total".
                alias = table.substring(table.lastIndexOf('.') + 1) + "_" + alias;
            }
            selected.add(qualifiedColumn + " as " + alias);
            // LinkedHashSet keeps each table once, in first-use order, so two columns of db.sales
            // list it once in from.
            tables.add(table);
        }
        JSONObject response = new JSONObject();
        // getString throws if limitBy is absent. Its value is concatenated into the query as
        // given.
        response.put("query", "select " + String.join(", ", selected) + " from " + String.join(", ", tables)
                + " limit " + payload.getString("limitBy"));
        return response.toString();
    }
}
