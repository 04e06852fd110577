/**
 * Empty class that declares no fields, methods or constructors.
 */
class PlaceholderStub {
}
