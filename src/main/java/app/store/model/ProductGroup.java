/*
 * A group of products with an id, a sort order that defaults to 0 and a product list, all marked
 * @JsonField.
 */
package app.store.model;

import java.util.List;

import jsonmodel.JsonField;
import jsonmodel.JsonModel;

public class ProductGroup extends JsonModel {
    @JsonField
    private String groupId;

    @JsonField
    private Integer sortOrder = 0;

    @JsonField
    private List<Product> products;


    public List<Product> getProducts() {
        return products;
    }

    public String getGroupId() {
        return groupId;
    }
}
