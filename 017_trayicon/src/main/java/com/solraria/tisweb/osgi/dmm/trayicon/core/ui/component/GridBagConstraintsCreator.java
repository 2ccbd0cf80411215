package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;

import java.awt.GridBagConstraints;

/**
 * Creator of {@link GridBagConstraints} for panels arranging UI components using GridBagLayout manager.
 */
public class GridBagConstraintsCreator {

    private static final String MEDIUM_INSET_SIZE_PROPERTY_KEY = "mediumInsetSize";
    private static final String LOW_INSET_SIZE_PROPERTY_KEY = "smallInsetSize";

    /**
     * Every instance reads insets from the shared properties at each call, so property changes
     * take effect on the next call.
     */
    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();

    /**
     * Creates {@link GridBagConstraintsCreatorBuilder} used for creating specific {@link GridBagConstraints}.
     * @return {@link GridBagConstraintsCreatorBuilder} object.
     */
    public static GridBagConstraintsCreatorBuilder builder() {
        // A static factory that gives a fresh builder, so each getter returns its own new
        // GridBagConstraints and never shares one.
        return new GridBagConstraintsCreatorBuilder();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put label on the left side of the container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getLeftSideLabelConstraints() {
        // Insets: medium on top and small on the left; the cell fills in both directions.
        return builder().insetTop(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetLeft(properties.getGlobalIntegerProperty(LOW_INSET_SIZE_PROPERTY_KEY))
                .fillMethod(GridBagConstraints.BOTH)
                .build();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put button on the left side of the container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getLeftSideButtonConstraints() {
        // Insets: medium on top, left and bottom. There is no fill, so the button keeps its
        // preferred size.
        return builder().insetTop(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetLeft(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetBottom(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .build();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put label on the right side of the container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getRightSideLabelConstraints() {
        // Mirrors the left-side label: medium on top, small on the right, and fill in both
        // directions.
        return builder().insetTop(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetRight(properties.getGlobalIntegerProperty(LOW_INSET_SIZE_PROPERTY_KEY))
                .fillMethod(GridBagConstraints.BOTH)
                .build();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put button on the right side of the container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getRightSideButtonConstraints() {
        // Mirrors the left-side button, with the medium inset on the right instead of the left.
        return builder().insetTop(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetRight(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetBottom(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .build();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put panel in the center of the parent container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getPanelConstraints() {
        // Stretches horizontally with side insets. There are zero weights, so it gets no spare
        // space.
        return builder().insetLeft(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetRight(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .fillMethod(GridBagConstraints.HORIZONTAL)
                .build();
    }

    /**
     * Creates specific {@link GridBagConstraints} used in order to put panel being the last component of the parent container.
     * @return {@link GridBagConstraints} object.
     */
    public GridBagConstraints getBottomPanelConstraints() {
        // A weight of 1 on both axes gives this panel all the spare space, which pushes it to the
        // bottom. It is not filled, so it stays centered in that area.
        return builder().insetLeft(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .insetRight(properties.getGlobalIntegerProperty(MEDIUM_INSET_SIZE_PROPERTY_KEY))
                .weightx(1)
                .weighty(1)
                .build();
    }

    /**
     * Builder for {@link GridBagConstraints}.
     */
    public static class GridBagConstraintsCreatorBuilder {

        /**
         * The builder mutates one GridBagConstraints instance, and build() returns that same
         * object. Do not keep calling setters after build() or reuse the builder, or the returned
         * constraints change too.
         */
        private final GridBagConstraints gridBagConstraints;

        /**
         * Instantiates {@link GridBagConstraints} and attaches it to the object's field.
         */
        public GridBagConstraintsCreatorBuilder() {
            // Starts from the GridBagConstraints defaults: RELATIVE gridx/gridy, a 1x1 cell, zero
            // weights, CENTER anchor, NONE fill and zero insets.
            this.gridBagConstraints = new GridBagConstraints();
        }

        /**
         * Sets the top inset of the component.
         * @param insetTop - the top inset of the component.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder insetTop(int insetTop) {
            // This writes into the constraints' own Insets object, so the other three sides keep
            // their zero defaults.
            gridBagConstraints.insets.top = insetTop;
            return this;
        }

        /**
         * Sets the left inset of the component.
         * @param insetLeft - the left inset of the component.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder insetLeft(int insetLeft) {
            gridBagConstraints.insets.left = insetLeft;
            return this;
        }

        /**
         * Sets the bottom inset of the component.
         * @param insetBottom - the bottom inset of the component.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder insetBottom(int insetBottom) {
            gridBagConstraints.insets.bottom = insetBottom;
            return this;
        }

        /**
         * Sets the right inset of the component.
         * @param insetRight - the right inset of the component.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder insetRight(int insetRight) {
            gridBagConstraints.insets.right = insetRight;
            return this;
        }

        /**
         * Sets how the component fills its display area.
         * @param fillMethod - {@link GridBagConstraints#HORIZONTAL} if component fill the display area horizontally.
         *                     {@code VERTICAL} if component fill the display area vertically.
         *                     {@code BOTH} if component fill the display area both horizontally and vertically.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder fillMethod(int fillMethod) {
            // Expects one of the GridBagConstraints fill constants. GridBagLayout rejects other
            // values when the component is laid out.
            gridBagConstraints.fill = fillMethod;
            return this;
        }

        /**
         * Sets anchor method of new component in container.
         * @param anchorMethod - {@code NORTH} to put the component at the top of its display area.
         *                       {@code NORTHEAST} to put the component at the top-right corner of its display area.
         *                       {@code EAST} to put the component at the right of its display area, centered vertically.
         *                       {@code SOUTHEAST} to put the component at the bottom-right corner of its display area.
         *                       {@code SOUTH} to put the component at the bottom of its display area, centered horizontally.
         *                       {@code SOUTHWEST} to put the component at the bottom-left corner of its display area.
         *                       {@code WEST} to put the component at the left of its display area, centered vertically.
         *                       {@code NORTHWEST} to put the component at the top-left corner of its display area.
         *                       {@code CENTER} to put the component on center of its display area.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder anchorMethod(int anchorMethod) {
            gridBagConstraints.anchor = anchorMethod;
            return this;
        }

        /**
         * Sets variable indicating whether the cell's width changes.
         * @param weightx - non-zero value if the component's width change.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder weightx(double weightx) {
            // Weights are relative among the components in a row; if all of them are zero, spare
            // space is left around the grid.
            gridBagConstraints.weightx = weightx;
            return this;
        }

        /**
         * Sets variable indicating whether the cell's height changes.
         * @param weighty - non-zero value if the component's height change.
         * @return this object after setting the value.
         */
        public GridBagConstraintsCreatorBuilder weighty(double weighty) {
            gridBagConstraints.weighty = weighty;
            return this;
        }

        /**
         * Build method creating {@link GridBagConstraints}.
         * @return {@link GridBagConstraints} with specific parameters.
         */
        public GridBagConstraints build() {
            return gridBagConstraints;
        }
    }
}
