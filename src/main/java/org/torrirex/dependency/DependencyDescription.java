/*
 * Exposes a dependency's descriptive text, vendor, contact and home page.
 */
package org.torrirex.dependency;

public interface DependencyDescription {

    String getText();

    String getVendor();

    String getContact();

    String getHomePage();
}
