/*
 * Maps a compass heading in whole degrees to one of eight 45-degree sectors and returns an int
 * constant for that sector. getDirectionName has one set of constants. getCompassIconStyled has
 * three sets and picks one by style ID before choosing the sector.
 */
package app.support;

public class CompassIcons {
    // Direction name resource for a heading in degrees
    public static int getDirectionName(int nDirection)
    {
        // The thresholds are half-degrees but the heading is an int, so sectors are whole-degree
        // ranges: 0 to 22 and 338 upward go here, 23 to 67 go to the next, and so on. A negative
        // heading fails every test and gets the final return, as does 293 to 337. For example, 45
        // gives the second constant and 300 the last.
        if((nDirection >= 0 && nDirection <= 22.5) || nDirection > 337.5)
        {
            return 2131493002;
        }

        if(nDirection > 22.5 && nDirection <= 67.5)
        {
            return 2131493000;
        }

        if(nDirection > 67.5 && nDirection <= 112.5)
        {
            return 2131492999;
        }

        if(nDirection > 112.5 && nDirection <= 157.5)
        {
            return 2131493001;
        }

        if(nDirection > 157.5 && nDirection <= 202.5)
        {
            return 2131493003;
        }

        if(nDirection > 202.5 && nDirection <= 247.5)
        {
            return 2131493006;
        }

        if(nDirection > 247.5 && nDirection <= 292.5)
        {
            return 2131493004;
        }

        return 2131493005;
    }


    // Arrow icon for a heading in degrees, chosen by icon style
    public static int getCompassIconStyled(int nDirection, int nStyleId)
    {
        // Styles 0, 3 and 4 share the first icon set and style 1 has its own. Any other ID, such
        // as 2 or a negative number, falls to the third set.
        if(nStyleId == 3 || nStyleId == 0 || nStyleId == 4)
        {
            if((nDirection >= 0 && nDirection <= 22.5) || nDirection > 337.5)
            {
                return 2131099988;
            }

            if(nDirection > 22.5 && nDirection <= 67.5)
            {
                return 2131099994;
            }

            if(nDirection > 67.5 && nDirection <= 112.5)
            {
                return 2131099995;
            }

            if(nDirection > 112.5 && nDirection <= 157.5)
            {
                return 2131099989;
            }

            if(nDirection > 157.5 && nDirection <= 202.5)
            {
                return 2131099990;
            }

            if(nDirection > 202.5 && nDirection <= 247.5)
            {
                return 2131099991;
            }

            if(nDirection > 247.5 && nDirection <= 292.5)
            {
                return 2131099992;
            }

            return 2131099993;
        }else if(nStyleId == 1)
        {
            // Same sector boundaries as the first set; only the returned constants differ.
            if((nDirection >= 0 && nDirection <= 22.5) || nDirection > 337.5)
            {
                return 2131099860;
            }

            if(nDirection > 22.5 && nDirection <= 67.5)
            {
                return 2131099866;
            }

            if(nDirection > 67.5 && nDirection <= 112.5)
            {
                return 2131099867;
            }

            if(nDirection > 112.5 && nDirection <= 157.5)
            {
                return 2131099861;
            }

            if(nDirection > 157.5 && nDirection <= 202.5)
            {
                return 2131099862;
            }

            if(nDirection > 202.5 && nDirection <= 247.5)
            {
                return 2131099863;
            }

            if(nDirection > 247.5 && nDirection <= 292.5)
            {
                return 2131099864;
            }

            return 2131099865;
        }else{
            // Default set. Headings outside 0 to 359 follow the same rules as in getDirectionName:
            // negatives reach the last return, and values of 338 or more reach the first.
            if((nDirection >= 0 && nDirection <= 22.5) || nDirection > 337.5)
            {
                return 2131100003;
            }

            if(nDirection > 22.5 && nDirection <= 67.5)
            {
                return 2131100009;
            }

            if(nDirection > 67.5 && nDirection <= 112.5)
            {
                return 2131100010;
            }

            if(nDirection > 112.5 && nDirection <= 157.5)
            {
                return 2131100004;
            }

            if(nDirection > 157.5 && nDirection <= 202.5)
            {
                return 2131100005;
            }

            if(nDirection > 202.5 && nDirection <= 247.5)
            {
                return 2131100006;
            }

            if(nDirection > 247.5 && nDirection <= 292.5)
            {
                return 2131100007;
            }

            return 2131100008;
        }
    }
}
