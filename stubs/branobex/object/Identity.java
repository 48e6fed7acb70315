// Stand-in for the branobex host's identity (branobex.object.Identity): name and email of a person.
package branobex.object;

public class Identity {

    private String name;
    private String email;

    public Identity(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return name;
    }
}
