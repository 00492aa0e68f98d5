package de.sollazo.weekliwebwidgets.services;

/**
 * Stand-in for the brochure widget SDK's definitions, which can't be had here: the product types
 * of stored documents, passed around as ints.
 */
public final class WISDefinitions {
    private WISDefinitions() {
    }

    public enum ProductType {
        /** Any int that names no product type; no documents are stored under it. */
        WISProductTypeUnknown(0),
        WISProductTypeBrochure(1),
        WISProductTypePublication(2);

        private final int value;

        ProductType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ProductType fromInt(int value) {
            for (ProductType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return WISProductTypeUnknown;
        }
    }
}
