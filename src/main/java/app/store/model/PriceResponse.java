/*
 * Wraps a JSON price response. The constructor passes it to the inherited parse, which may throw.
 * currency starts as USD, and getItems returns the product groups.
 */
package app.store.model;

import java.util.List;

import jsonmodel.JsonField;
import jsonmodel.JsonModel;

import org.json.JSONObject;

public class PriceResponse extends JsonModel {
    @JsonField
    private String currency = "USD";

    @JsonField
    private List<ProductGroup> items;


    public PriceResponse(JSONObject response) throws Exception {
        parse(response);
    }

    public List<ProductGroup> getItems() {
        return items;
    }
}
