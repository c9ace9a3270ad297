/*
 * Gathers schema metadata from start-element events. Each event is classified by its info:type
 * attribute and becomes a ColumnInfo appended to columns, a ParamInfo appended to inputs, or the
 * summary title and name. Results build up across calls, so one instance collects the whole schema
 * in event order.
 */
package CalveBex;

import java.util.Vector;

class SchemaParser implements ElementHandler
{
    public Vector columns = new Vector();
    public Vector inputs = new Vector();
    public String summaryTitle = "";
    public String summaryName = "";
    
    /**
     * The event is cast to StartElementEvent, so any other kind of event fails with a
     * ClassCastException.
     */
    public void parseElement(ParseEvent event) throws FormatterException
    {
        AttributeList atts = ((StartElementEvent)event).getAttributes();
        // Without info:type the element describes a column through plain attribute names. Elements
        // whose type is not summary, data, input or output are ignored.
        if (atts.getValue("info:type") == null)
        {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.name = TextUtil.normalizeName(atts.get("columnname", false));
            columnInfo.dataType = atts.get("datatype", false);
            columnInfo.description = atts.get("description", false);
            columnInfo.isKey = atts.get("iskey", false);
            columns.add(columnInfo);
        }
        else if (atts.getValue("info:type").equals("summary"))
        {
            summaryTitle = atts.getValue("info:title");
            summaryName =  atts.getValue("info:name");
        }
        else if (atts.getValue("info:type").equals("data"))
        {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.name = TextUtil.normalizeName(atts.get("info:name", false));
            columnInfo.alias = atts.get("info:alias", false);
            columnInfo.dataType = atts.get("info:datatype", false);
            columnInfo.columnSize = atts.get("info:columnsize", false);
            columnInfo.description = atts.get("info:description", false);
            columnInfo.isKey = atts.get("info:iskey", false);
            columnInfo.value = atts.get("info:value", false);
            columnInfo.isReadOnly = atts.get("info:isreadonly", false);
            columns.add(columnInfo);
        }
        else if (atts.getValue("info:type").equals("input") || atts.getValue("info:type").equals("output"))
        {
            // Input and output parameters both go into inputs. Their type is read from info:type,
            // the same attribute that chose this branch.
            ParamInfo paramInfo = new ParamInfo();
            paramInfo.name = atts.get("info:name", false);
            paramInfo.description = atts.get("info:description", false);
            paramInfo.required = atts.get("info:required", false);
            paramInfo.type = atts.get("info:type", false);
            paramInfo.defaultValue = atts.get("info:default", false);
            // An element without info:name is dropped. A missing description or type becomes empty
            // and a missing required becomes false, while defaultValue can stay null.
            if (paramInfo.name == null)
                return;
            if (paramInfo.description == null)
                paramInfo.description = "";
            if (paramInfo.required == null)
                paramInfo.required = "false";
            if (paramInfo.type == null)
                paramInfo.type = "";
            if (paramInfo.description == null)
                paramInfo.description = "";
            inputs.add(paramInfo);
        }
    }
}
