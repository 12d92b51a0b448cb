package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Settings, maintenance zones, advertisements and follow-us links. The system property
 * {@code standin.maintenance} (a zone name such as FULL_SYSTEM) puts that zone into maintenance at start.
 */
final class ContentOps {

    private ContentOps() {
    }

    static void register(StandInServer server) {
        String zone = System.getProperty("standin.maintenance");
        if (zone != null && !zone.isEmpty()) {
            setMaintenance(server, zone);
        }
        server.register("getSettings", call -> {
            ArrayNode settings = server.mapper.createArrayNode();
            server.data.with("settings").fields().forEachRemaining(e ->
                    settings.addObject().put("key", e.getKey()).put("value", e.getValue().asText()));
            return settings;
        });
        server.register("getMaintenanceZones", call -> server.list("maintenanceZones"));
        server.register("getAdvertisements", call -> server.list("advertisements"));
        server.register("getLeftBottomAdvertisements", call -> server.list("leftBottomAdvertisements"));
        server.register("getFollowUsLinks", call -> server.list("followUsLinks"));
    }

    /** Puts a zone into maintenance with the message that the maintenance screen shows. */
    static void setMaintenance(StandInServer server, String zone) {
        ObjectNode info = server.list("maintenanceZones").addObject();
        info.put("zone", zone);
        info.put("field_1", "<b>" + server.data.path("maintenanceMessage").asText() + "</b>");
        info.put("field_2", server.data.path("maintenanceInstructions").asText());
        info.put("field_3", server.data.path("maintenanceFooter").asText());
        if ("FULL_SYSTEM".equals(zone)) {
            server.data.with("settings").put("custom.sys.maintain.info.m4d", "true");
        }
    }
}
