// Stand-in for Telerik UI for Android's EventRenderMode: how events are drawn in day cells.
package com.telerik.widget.calendar.events;

public enum EventRenderMode {
    Shape, Text, Shape_And_Text
}
