/*
 * Gson model of a regular-session reply: a session type plus a list of contracts, each with
 * product, service dates and a weekly Session summary. Only the two outer fields have
 * @SerializedName; Contract and Session bind by their field names, so renaming those fields
 * changes the JSON keys they read. There is no logic beyond accessors.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegularSession {

    /**
     * sessionType : 旗舰或U学院
     * contract : []
     */

    @SerializedName("sessionType")
    private int sessionType;
    /**
     * Null when the payload omits the key and empty when it sends [] as in the sample, so callers
     * must handle both.
     */
    @SerializedName("contract")
    private List<Contract> contract;

    /**
     * An int although the sample comment names it in words; this class attaches no meaning to the
     * values.
     */
    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public List<Contract> getContract() {
        return contract;
    }

    public void setContract(List<Contract> contract) {
        this.contract = contract;
    }

    /**
     * One contract; its fields have no annotations, so the JSON keys must be the field names, for
     * example isInService rather than inService.
     */
    public class Contract {
        /**
         * contractSn : 0
         * productSn : 0
         * productStatus : 0
         * isInService : false
         * serviceStartDate : 1421721600000
         * serviceEndDate : 1421721600000
         * session : {"availableSessionsOfWeek":1,"bookingSessionsOfWeek":1,"sessionStatus":1}
         */

        private int contractSn;
        private int productSn;
        private int productStatus;
        private boolean isInService;
        /**
         * Start and end dates are longs taken as sent; the sample gives both the same value, and
         * nothing checks their order.
         */
        private long serviceStartDate;
        private long serviceEndDate;
        private Session session;

        public int getContractSn() {
            return contractSn;
        }

        public void setContractSn(int contractSn) {
            this.contractSn = contractSn;
        }

        public int getProductSn() {
            return productSn;
        }

        public void setProductSn(int productSn) {
            this.productSn = productSn;
        }

        public int getProductStatus() {
            return productStatus;
        }

        public void setProductStatus(int productStatus) {
            this.productStatus = productStatus;
        }

        public boolean isInService() {
            return isInService;
        }

        public void setInService(boolean isInService) {
            this.isInService = isInService;
        }

        public long getServiceStartDate() {
            return serviceStartDate;
        }

        public void setServiceStartDate(long serviceStartDate) {
            this.serviceStartDate = serviceStartDate;
        }

        public long getServiceEndDate() {
            return serviceEndDate;
        }

        public void setServiceEndDate(long serviceEndDate) {
            this.serviceEndDate = serviceEndDate;
        }

        /**
         * Accessor names end in -s while the field is session; Gson binds the key session to the
         * field and ignores these names.
         */
        public Session getSessions() {
            return session;
        }

        public void setSessions(Session Session) {
            this.session = Session;
        }

        /**
         * Weekly counts for one contract. The sample lists only three keys, so
         * attendSessionsOfWeek and totalSessionsOfWeek stay 0 when a payload leaves them out, and
         * nothing here checks that the counts add up.
         */
        public class Session {
            /**
             * availableSessionsOfWeek : 1
             * bookingSessionsOfWeek : 1
             * sessionStatus : 1
             */

            private int attendSessionsOfWeek;
            private int totalSessionsOfWeek;
            private int availableSessionsOfWeek;
            private int bookingSessionsOfWeek;
            private int sessionStatus;

            public int getAttendSessionsOfWeek() {
                return attendSessionsOfWeek;
            }

            public void setAttendSessionsOfWeek(int attendSessionsOfWeek) {
                this.attendSessionsOfWeek = attendSessionsOfWeek;
            }

            public int getTotalSessionsOfWeek() {
                return totalSessionsOfWeek;
            }

            public void setTotalSessionsOfWeek(int totalSessionsOfWeek) {
                this.totalSessionsOfWeek = totalSessionsOfWeek;
            }

            public int getSessionStatus() {
                return sessionStatus;
            }

            public void setSessionStatus(int sessionStatus) {
                this.sessionStatus = sessionStatus;
            }

            public int getBookingSessionsOfWeek() {
                return bookingSessionsOfWeek;
            }

            public void setBookingSessionsOfWeek(int bookingSessionsOfWeek) {
                this.bookingSessionsOfWeek = bookingSessionsOfWeek;
            }

            public int getAvailableSessionsOfWeek() {
                return availableSessionsOfWeek;
            }

            public void setAvailableSessionsOfWeek(int availableSessionsOfWeek) {
                this.availableSessionsOfWeek = availableSessionsOfWeek;
            }
        }
    }
}
