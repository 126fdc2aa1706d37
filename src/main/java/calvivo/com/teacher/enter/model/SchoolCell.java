/*
 * Plain holder of four string fields for one school: ID, name, address and phone.
 */
package calvivo.com.teacher.enter.model;

public class SchoolCell {
    public String mID;
    public String mName;
    public String mAddress;
    public String mPhone;
}
