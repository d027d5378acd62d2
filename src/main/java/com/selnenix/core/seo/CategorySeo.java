/*
 * Empty class whose only constructor is the implicit default one.
 */
package com.selnenix.core.seo;

public class CategorySeo {

}
