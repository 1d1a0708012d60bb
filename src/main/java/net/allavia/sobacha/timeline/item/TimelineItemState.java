/*
 * Holds the display state of one timeline row. The constructor fixes id, text, subtitle and
 * expanded. selected and hidden start false and are the only values that can change afterwards,
 * through their setters.
 */
package net.allavia.sobacha.timeline.item;

public class TimelineItemState extends androidx.databinding.BaseObservable {

    private long id;
    private String text;
    private String subtitle;
    private boolean expanded;
    private boolean selected;
    private boolean hidden;

    public TimelineItemState(final long id, final String text, final String subtitle,
                             final boolean expanded) {
        this.id = id;
        this.text = text;
        this.subtitle = subtitle;
        this.expanded = expanded;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }
}
