package options;

/** Options a sign-in client is built with. */
public interface Options
{
}
