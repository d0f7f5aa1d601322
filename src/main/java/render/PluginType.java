package render;

public enum PluginType {
    SKYBOX("skybox"),
    GPU_RENDER("gpu");

    final String apiClassName;

    PluginType(String name) {
        // For example, SKYBOX resolves to com.soldenor.client.api.skybox.Api.
        this.apiClassName = "com.soldenor.client.api." + name + ".Api";
    }
}
