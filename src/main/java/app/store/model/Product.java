/*
 * Holds one product's name, image URL, price, category and description as @JsonField fields, read
 * back through getters.
 */
package app.store.model;

import jsonmodel.JsonField;
import jsonmodel.JsonModel;

public class Product extends JsonModel {
    @JsonField
    private String name;

    @JsonField
    private String imageUrl;

    /**
     * A boxed Float, so getPrice returns null when no price was set.
     */
    @JsonField
    private Float price;

    @JsonField
    private String category;

    @JsonField
    private String description;

    public String getDescription(){
        return description;
    }

    public String getCategory() {
        return category;
    }

    //响应对象
    public ResponseModel getDetails(){
        // getDetails yields null in every case, so callers must handle a missing ResponseModel.
        return null;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Float getPrice() {
        return price;
    }
}
