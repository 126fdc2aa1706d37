/*
 * Serializable trial-listening entry holding its id, a status and the consultant's id and name.
 */
package calvivo.com.teacher.tab.home.items.rollcall.model.calltestlisten;

import java.io.Serializable;

public class RollCallListenTestCell implements Serializable{

    public int studentListenTestId;

    public int status;

    public int consultId;

    public String consultName;

}
