/*
 * Holds a course name and year as one row of the adapter's course form, read back through getName
 * and getYear.
 */
package app.directory.adapter;

public class CourseItem extends ListItem {
    public String name;
    public int year;
    public CourseItem(String name, int year) {
        this.name = name;
        this.year = year;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public String getName() {
        return name;
    }

    public int getYear() {
        return year;
    }

}
