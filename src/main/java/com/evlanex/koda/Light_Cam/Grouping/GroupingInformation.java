/*
 * Holds one camera group as read from or written to the grouping table, with "none" marking an
 * empty camera slot.
 */
package com.evlanex.koda.Light_Cam.Grouping;

import java.io.Serializable;

public class GroupingInformation implements Serializable{
    public String GroupingName;
    public String FirstCamera;
    public String SecondCamera;
    public String ThirdCamera;
    public String FourthCamera;
    /**
     * The group's position in the order; the database finds rows by this value.
     */
    public int GroupIndex;
    public String UserEmail;
    public String ProductName;

    public GroupingInformation(String groupingName, String firstCamera, String secondCamera, String thirdCamera, String fourthCamera,
                        int groupIndex, String userEmail, String productName)
    {
        GroupingName = groupingName;
        FirstCamera = firstCamera;
        SecondCamera = secondCamera;
        ThirdCamera = thirdCamera;
        FourthCamera = fourthCamera;
        GroupIndex = groupIndex;
        UserEmail = userEmail;
        ProductName = productName;
    }
}
