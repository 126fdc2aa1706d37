/*
 * Pairs two TransferData course entries for a single change operation.
 */
package calvivo.com.teacher.tab.home.items.schedule.model;

import java.io.Serializable;

public class TransferChange implements Serializable {
	public TransferData mData1;
	public TransferData mData2;
}
