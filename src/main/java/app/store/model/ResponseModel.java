/*
 * An empty JsonModel subclass with no fields of its own, used as Product.getDetails' return type.
 */
package app.store.model;

import jsonmodel.JsonModel;

public class ResponseModel extends JsonModel {
}
