// Stand-in for the live-class SDK's constants (not served): the enums and hosts the project's screens use.
package com.baijiayun.livecore.context;

public class LPConstants {

    /**
     * Web hosts of the service by deploy type (Test, Beta, Product); the quiz page is loaded from them.
     */
    public static final String[] HOSTS_WEB = {"http://localhost/test/", "http://localhost/beta/", "http://localhost/"};

    public enum LPUserType {
        Student(0), Teacher(1), Assistant(2), Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) return userType;
            }
            return Visitor;
        }
    }

    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The kind of client a user entered from; a login conflict names the newer one.
     */
    public enum LPEndType {
        PC_Client(0), PC_HTML(1), PC_H5(2), iOS(3), Android(4), PC_MAC_Client(5);

        private final int type;

        LPEndType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum ShapeType {Doodle, MarkerDoodle, Point, Text}

    public enum PPTEditMode {Normal, ShapeMode, EraserMode, SelectMode}

    public enum LPVideoViewType {SURFACE_VIEW, TEXTURE_VIEW}

    public enum LPAspectRatio {Fit, Fill}

    public enum VideoDefinition {Low, Std, High, Super, _720P, _1080P}

    public enum LPResolutionType {LOW, HIGH, _360, _720, _1080}

    public enum LPForbidChatType {TYPE_ALL, TYPE_SINGLE}
}
