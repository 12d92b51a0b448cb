/*
 * Builds the app's menu answers from menu.json on each call. getBrowseMenu joins several parts:
 * the store info with the day parts for the delivery time and for the current time, the
 * categories, the products, choices and customizations, and the nutrition data. Categories give
 * one entry per category and day-part key, with timeGroupId being that key. Each name is picked by
 * text() from the part of the locale before the hyphen, falling back to English. Image addresses
 * come in a thumbnail and large pair, built from baseUrl with /rest/ swapped for /images/. A
 * nutrition percent rounds value*100/daily, so 520 against a daily 2000 gives 26, and it is null
 * when the daily reference is missing or not positive. A time counts as breakfast when it is at or
 * after the breakfast start and before the regular start.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Iterator;
import java.util.Map;

/**
 * The stand-in server's menu operations, over the menu of menu.json: categories per day part, products
 * with their variants (dimensions), meals with components and choices, customizations, and the
 * products' nutrition, allergens and ingredients. Names are given in the caller's language where the
 * data has one. The day part of a time follows the settings store.breakfast.startHour and
 * store.regular.startHour (their .weekend twins on Saturdays and Sundays) in the menu's time zone.
 */
final class MenuOps {

    static final int BREAKFAST = 0;
    static final int REGULAR = 1;

    private MenuOps() {
    }

    static void register(StandInServer server) {
        JsonNode menu = server.load("menu.json");
        server.register("getOrderedCategories", call -> orderedCategories(server, menu, call.locale));
        server.register("getBrowseMenu", call -> {
            long now = Long.parseLong(call.param("currentTime"));
            String deliveryTime = call.param("deliveryTime");
            long time = deliveryTime == null || deliveryTime.isEmpty() ? now : Long.parseLong(deliveryTime);
            return browseMenu(server, menu, call.locale, time, now);
        });
        server.register("getAdditionalDayparts", call -> {
            ObjectNode answer = server.mapper.createObjectNode();
            ArrayNode dayparts = answer.putArray("addtionalDayparts");
            for (JsonNode daypart : menu.path("additionalDayparts")) {
                ObjectNode copy = daypart.deepCopy();
                copy.put("name", text(daypart.path("name"), call.locale));
                dayparts.add(copy);
            }
            return answer;
        });
    }

    /** The day part of a time: breakfast from its start hour until the regular menu's start hour. */
    static int daypart(StandInServer server, JsonNode menu, long time) {
        ZonedDateTime at = Instant.ofEpochMilli(time).atZone(ZoneId.of(menu.path("timeZone").asText()));
        boolean weekend = at.getDayOfWeek() == DayOfWeek.SATURDAY || at.getDayOfWeek() == DayOfWeek.SUNDAY;
        JsonNode settings = server.data.path("settings");
        String suffix = weekend ? ".weekend" : "";
        LocalTime breakfast = LocalTime.parse(settings.path("store.breakfast.startHour" + suffix).asText());
        LocalTime regular = LocalTime.parse(settings.path("store.regular.startHour" + suffix).asText());
        LocalTime clock = at.toLocalTime();
        return !clock.isBefore(breakfast) && clock.isBefore(regular) ? BREAKFAST : REGULAR;
    }

    static ArrayNode orderedCategories(StandInServer server, JsonNode menu, String locale) {
        ArrayNode categories = server.mapper.createArrayNode();
        int order = 0;
        for (JsonNode category : menu.path("categories")) {
            order++;
            Iterator<Map.Entry<String, JsonNode>> dayparts = category.path("products").fields();
            while (dayparts.hasNext()) {
                Map.Entry<String, JsonNode> daypart = dayparts.next();
                ObjectNode entry = categories.addObject();
                entry.put("categoryId", category.path("categoryId").asInt());
                entry.put("categoryName", text(category.path("name"), locale));
                entry.put("colorCode", category.path("colorCode").asText());
                entry.put("displayOrder", order);
                entry.put("imageUrl", imageUrl("category_" + category.path("categoryId").asInt()));
                entry.set("products", daypart.getValue());
                entry.put("timeGroupId", Integer.parseInt(daypart.getKey()));
            }
        }
        return categories;
    }

    static ObjectNode browseMenu(StandInServer server, JsonNode menu, String locale, long time, long now) {
        ObjectNode answer = server.mapper.createObjectNode();
        ObjectNode store = menu.path("store").deepCopy();
        store.put("basicDayPart", daypart(server, menu, time));
        store.put("storeDayPart", daypart(server, menu, now));
        answer.set("storeInfo", store);
        answer.set("categories", orderedCategories(server, menu, locale));
        ArrayNode condiments = answer.putArray("condimentCategoryIds");
        for (JsonNode category : menu.path("categories")) {
            if (category.path("condiment").asBoolean()) {
                condiments.add(category.path("categoryId").asInt());
            }
        }
        ArrayNode products = answer.putArray("products");
        for (JsonNode source : menu.path("products")) {
            products.add(product(server, source, locale));
        }
        ArrayNode choices = answer.putArray("choices");
        for (JsonNode choice : menu.path("choices")) {
            choices.add(choice.deepCopy());
        }
        answer.set("customizations", named(server, menu.path("customizations"), locale));
        JsonNode nutrition = menu.path("nutrition");
        ArrayNode classifications = named(server, nutrition.path("classifications"), locale);
        for (JsonNode classification : classifications) {
            ((ObjectNode) classification).set("images",
                    images(server, "ncategory_" + classification.path("classCode").asInt()));
        }
        answer.set("nutritionClassifications", classifications);
        ArrayNode types = named(server, nutrition.path("types"), locale);
        for (JsonNode type : types) {
            ((ObjectNode) type).remove("daily");
        }
        answer.set("nutritionTypes", types);
        answer.set("allergens", named(server, nutrition.path("allergens"), locale));
        ArrayNode ingredients = named(server, nutrition.path("ingredients"), locale);
        for (JsonNode ingredient : ingredients) {
            ((ObjectNode) ingredient).put("composition", text(ingredient.path("composition"), locale));
        }
        answer.set("ingredients", ingredients);
        ArrayNode infos = answer.putArray("productNutritionInfos");
        for (JsonNode source : nutrition.path("products")) {
            infos.add(nutritionInfo(server, menu, source, locale));
        }
        return answer;
    }

    /** A product as the app reads it: names in the language, additional infos, meal parts, images. */
    static ObjectNode product(StandInServer server, JsonNode source, String locale) {
        ObjectNode product = server.mapper.createObjectNode();
        String code = source.path("productCode").asText();
        String name = text(source.path("name"), locale);
        String variation = text(source.path("variation"), locale);
        product.put("productCode", code);
        product.put("menuName", name);
        product.put("cartName", variation.isEmpty() ? name : variation + " " + name);
        product.put("variationName", variation);
        product.put("productType", source.path("productType").asInt());
        product.set("price", source.path("price"));
        product.set("defaultTotalisedPrice", source.path("price"));
        product.put("grillable", source.path("grillable").asBoolean());
        product.set("dimensions", source.path("dimensions").isMissingNode()
                ? server.mapper.createArrayNode() : source.path("dimensions"));
        product.set("displayAttributes", source.path("displayAttributes").isMissingNode()
                ? server.mapper.createArrayNode() : source.path("displayAttributes"));
        ArrayNode infos = product.putArray("additionalInfos");
        source.path("info").fields().forEachRemaining(info -> infos.addObject()
                .put("type", Integer.parseInt(info.getKey()))
                .put("information", text(info.getValue(), locale)));
        ArrayNode components = product.putArray("componentInfos");
        for (JsonNode component : source.path("components")) {
            components.addObject().put("productCode", component.asText());
        }
        ArrayNode choices = product.putArray("choiceInfos");
        for (JsonNode choice : source.path("choices")) {
            choices.addObject().put("choiceId", choice.asText()).put("defaultQuantity", 1);
        }
        ObjectNode customizations = product.putObject("customizationsInfo");
        customizations.set("ingredients", source.path("customizationsInfo").path("ingredients").isMissingNode()
                ? server.mapper.createArrayNode() : source.path("customizationsInfo").path("ingredients"));
        customizations.set("extras", source.path("customizationsInfo").path("extras").isMissingNode()
                ? server.mapper.createArrayNode() : source.path("customizationsInfo").path("extras"));
        product.set("images", images(server, "product_" + code));
        return product;
    }

    /**
     * A product's nutrition: each value with its share of the daily intake of a man, a woman and a
     * child (the nutrition type's daily reference), in whole percent.
     */
    static ObjectNode nutritionInfo(StandInServer server, JsonNode menu, JsonNode source, String locale) {
        String code = source.path("productCode").asText();
        ObjectNode info = server.mapper.createObjectNode();
        info.put("productCode", code);
        for (JsonNode product : menu.path("products")) {
            if (product.path("productCode").asText().equals(code)) {
                String variation = text(product.path("variation"), locale);
                String name = text(product.path("name"), locale);
                info.put("productName", variation.isEmpty() ? name : variation + " " + name);
            }
        }
        info.set("classCodes", source.path("classCodes"));
        info.set("allergenCodes", source.path("allergenCodes"));
        info.set("ingredientCodes", source.path("ingredientCodes"));
        info.set("images", images(server, "product_" + code));
        ArrayNode entries = info.putArray("entries");
        for (JsonNode type : menu.path("nutrition").path("types")) {
            JsonNode value = source.path("values").path(type.path("nutritionTypeCode").asText());
            if (value.isMissingNode()) {
                continue;
            }
            ObjectNode entry = entries.addObject();
            entry.put("nutritionTypeCode", type.path("nutritionTypeCode").asInt());
            entry.set("value", value);
            entry.put("maleDailyPercent", percent(value, type.path("daily").path("male")));
            entry.put("femaleDailyPercent", percent(value, type.path("daily").path("female")));
            entry.put("childDailyPercent", percent(value, type.path("daily").path("child")));
        }
        return info;
    }

    static Integer percent(JsonNode value, JsonNode daily) {
        if (daily.isMissingNode() || daily.asDouble() <= 0) {
            return null;
        }
        return (int) Math.round(value.asDouble() * 100 / daily.asDouble());
    }

    /** Copies of the entries with their name in the caller's language. */
    static ArrayNode named(StandInServer server, JsonNode list, String locale) {
        ArrayNode copies = server.mapper.createArrayNode();
        for (JsonNode entry : list) {
            ObjectNode copy = entry.deepCopy();
            copy.put("name", text(entry.path("name"), locale));
            copies.add(copy);
        }
        return copies;
    }

    /** The text of a language map ({"en": ..., "zh": ...}) for a language tag, English when it has none. */
    static String text(JsonNode texts, String locale) {
        String language = locale == null ? "en" : locale.split("-")[0];
        JsonNode text = texts.path(language);
        if (text.isMissingNode()) {
            text = texts.path("en");
        }
        return text.asText("");
    }

    /** A thumbnail (image type 1) and a large image (type 2) of the stand-in's images. */
    static ArrayNode images(StandInServer server, String name) {
        ArrayNode images = server.mapper.createArrayNode();
        images.addObject().put("imageType", 1).put("imageUrl", imageUrl(name + "_thumb"));
        images.addObject().put("imageType", 2).put("imageUrl", imageUrl(name + "_large"));
        return images;
    }

    static String imageUrl(String name) {
        try {
            return StandInServer.baseUrl().replace("/rest/", "/images/") + name + ".png";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
