/*
 * Returns fixed JSON text assembled from string literals with newline breaks, without reading the
 * network or storage.
 */
package com.alnovo.codehospitality.repository.network;

public class FakeNetworkResponces {

    /**
     * Top-level keys are expiration, token and a nested user object; that user object uses keys
     * such as firstname and surname, and several of its fields are JSON null.
     */
    public static String getLoginJson() {
        return "{\n" +
                "  \"expiration\": 3600,\n" +
                "  \"token\": \"YOUR_TOKEN_HERE\",\n" +
                "  \"user\": {\n" +
                "    \"company\": \"биби\",\n" +
                "    \"companyEndDate\": null,\n" +
                "    \"companyStartDate\": null,\n" +
                "    \"companyTitle\": null,\n" +
                "    \"date_created\": \"18/01/1970 08:10:22\",\n" +
                "    \"email\": \"test.user@mail.example\",\n" +
                "    \"firstname\": \"Alex\",\n" +
                "    \"id\": 18,\n" +
                "    \"linked_in\": \"ABC123XYZ0\",\n" +
                "    \"login_type\": \"LINKEDIN\",\n" +
                "    \"phone\": \"00000\",\n" +
                "    \"pictureUrl\": \"http://images.example/profile-picture\",\n" +
                "    \"publicProfileUrl\": null,\n" +
                "    \"role\": \"MOBILE\",\n" +
                "    \"subscrFlightNotifications\": false,\n" +
                "    \"subscrNewMessage\": \"CONTACTS_ONLY\",\n" +
                "    \"subscrZatSeatNews\": false,\n" +
                "    \"surname\": \"Sample\",\n" +
                "    \"timeCreated\": 1498222160,\n" +
                "    \"trips\": \"https://api.example/api_mobile/v1.0/users/18/trips\",\n" +
                "    \"updated\": 32,\n" +
                "    \"url\": \"https://api.example/api_mobile/v1.0/users/18\"\n" +
                "  }\n" +
                "}";}

    /**
     * A flat object whose keys differ from the login payload's user object, e.g. firstName and
     * lastName instead of firstname and surname, and which also carries password, locationId and
     * status keys.
     */
    public static String getRegisterUserJson(){
        return "{\n" +
                "\"codeId\": 0,\n" +
                "\"email\": \"aa@aa.aaaa\",\n" +
                " \"employer\": \"aaa\",\n" +
                "\"firstName\": \"aaa\",\n" +
                "\"jobTitle\": \"aaa\",\n" +
                " \"lastName\": \"aaa\",\n" +
                " \"locationId\": \"7103f135-c82e-4fc0-a50a-d2f3031a6e6d\",\n" +
                " \"password\": \"aaa\",\n" +
                " \"referralCode\": \"\",\n" +
                " \"status\": \"WAITING_FOR_PROOF\"\n" +
                " }";
    }
}
