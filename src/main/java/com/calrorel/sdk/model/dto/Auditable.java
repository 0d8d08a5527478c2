/*
 * Empty base class with no fields or methods; BaseModel extends it.
 */
package com.calrorel.sdk.model.dto;

public class Auditable {
}
