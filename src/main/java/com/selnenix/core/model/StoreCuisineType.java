package com.selnenix.core.model;

/**
 * This class has no fields, so equals and hashCode use object identity.
 */
public class StoreCuisineType {

}
